/*
 * Shows a scrolling, read-only log area that keeps at most 500 lines, each opened by the NELIOTA
 * prompt. The full text is held in sysLogsBuffer and written back into the area on each message.
 * lineCounter counts the complete lines so the oldest can be dropped once the limit is reached.
 * After construction every update is queued onto the event thread, so the buffer and the counter
 * change there in call order.
 */
package esa.neliota.archiving.gui;

import java.awt.Font;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

public class ArchiveGuiPanelSysLogs extends JScrollPane {
	
	static final String strSepar = "\r\n";
	/**
	 * Cap on the complete lines kept in the buffer.
	 */
	static final int maxBufferLines = 500;
	/**
	 * Prompt that opens each line; the buffer always ends with it, waiting for the next message.
	 */
	final String strNeliota = " NELIOTA> "; 
	 
	private JTextArea txtrSysLogs;
	private String sysLogsBuffer;
	/**
	 * Counts complete lines; it is 1 after initLogText and never exceeds maxBufferLines.
	 */
	private int lineCounter = 0;

	public ArchiveGuiPanelSysLogs() {
		
		txtrSysLogs = new JTextArea(6, 10);
		txtrSysLogs.setEditable(false);
		txtrSysLogs.setFont(new Font("Monospaced", Font.PLAIN, 12));
		
        DefaultCaret caret = (DefaultCaret)txtrSysLogs.getCaret();
        // With ALWAYS_UPDATE the caret follows each change to the text, so the area keeps
        // scrolling to the newest log even though each update replaces the whole text.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        sysLogsBuffer = initLogText();
        txtrSysLogs.setText(sysLogsBuffer);
		
		setViewportView(txtrSysLogs);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}
	
	@SuppressWarnings("unused")
	private String dummyLogsBuffer() {
		String strNeliota = " NELIOTA> "; 
		String strLog1 = " "+"NELIOTA logs: "+strSepar+"\tdefine a buffer of the last N log-messages"+strSepar+"\tfind how to update dynamically the content"+strSepar; 
		String strLog2 = "";
		for(int i=0; i<10; i++) {
			String ldt = LocalDateTime.now( ZoneId.of("UTC") ).toString().replace("T"," ");
			strLog2 += strNeliota+ldt+" "+"Log"+i+strSepar;			
		}
		String strLog3 = strNeliota+strSepar+strNeliota+strSepar+strNeliota+"TODO "+"real-time logs from the system"+strSepar;
		String strLog = strLog1+strLog2+strLog3;
		return strLog;
	}
	
	private String initLogText() {
		// The T of the ISO timestamp becomes a space.
		String info = "GUI set up at "+LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T"," ");
		lineCounter++;
		// Ends with a bare prompt so that the first message completes the second line.
		return strNeliota+info+strSepar+strNeliota;
	}	
	
	public void updateLogsArea(String strNewLog) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
    			// once the buffer is full, drop its oldest line
    			if(lineCounter == maxBufferLines) {
    				// The CR LF separator ends in '\n', so cutting from the character after the
    				// first '\n' drops the whole first line along with its separator.
    				int cropStart = sysLogsBuffer.indexOf('\n');
    				sysLogsBuffer = sysLogsBuffer.substring(cropStart+1, sysLogsBuffer.length());
    			}
    			String currentBuffer = sysLogsBuffer;
    			// The new message completes the open prompt line and opens a new one; a message
    			// with its own line breaks still counts as one line.
    			sysLogsBuffer = currentBuffer+strNewLog+strSepar+strNeliota;
    			txtrSysLogs.setText(sysLogsBuffer);
    			// Once the buffer is full the counter stays at 500, so each later message drops
    			// one line before adding one.
    			if(lineCounter < maxBufferLines) lineCounter++;
            }
        });
	}
	
	public void updateLogsArea(String[] strNewLogs) {
		// Each message is queued as its own task, so the messages appear in array order.
		for(String strLog : strNewLogs) updateLogsArea(strLog);
	}
	
}
