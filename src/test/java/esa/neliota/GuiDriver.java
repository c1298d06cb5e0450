package esa.neliota;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import esa.neliota.archiving.ArcSys;

/**
 * Drives the program as its user does: starts it, answers its dialogs by pressing their buttons,
 * finds and presses components.
 */
public class GuiDriver {

    public static final long TIMEOUT = 20000;

    /**
     * The working directory of the test JVM, emptied but for a logs folder. Only the tests' own,
     * target/work as the pom sets it, is emptied: any other is refused.
     */
    public static File freshWorkingDirectory() throws Exception {
        File work = new File("").getAbsoluteFile();
        if (!work.getName().equals("work") || !work.getParentFile().getName().equals("target")) {
            throw new IllegalStateException("Not the tests' working directory target/work: " + work);
        }
        File[] entries = work.listFiles();
        for (File f : entries == null ? new File[0] : entries) {
            try (Stream<java.nio.file.Path> paths = Files.walk(f.toPath())) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        new File(work, "logs").mkdirs();
        return work;
    }

    /** Writes a properties file of key=value lines. */
    public static void writeProperties(File file, String... lines) throws Exception {
        file.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l.replace("\\", "\\\\")).append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes());
    }

    /**
     * Writes the settings files a first start writes, with the operator's archive, transfers
     * (both ending in a separator) and statistics directories.
     */
    public static void writeSettings(File work, String archive, String transfers, String stats) throws Exception {
        File conf = new File(work, "conf");
        writeProperties(new File(conf, "arcsys.properties"),
                "ArchiverPropertiesPath=" + conf + "/archiver.properties",
                "StatisticsPropertiesPath=" + conf + "/statistics.properties",
                "DatabasePropertiesPath=" + conf + "/database.properties",
                "WebsitePropertiesPath=" + conf + "/website.properties",
                "LogFilePath=" + work + "/logs/log.txt",
                "ReceiverPropertiesPath=" + conf + "/receiver.properties");
        writeReceiverSettings(work, 0, transfers);
        writeProperties(new File(conf, "archiver.properties"), "ArchiveVolume=" + archive,
                "TransfersVolume=" + transfers, "ExportFile=records.csv", "CampaignStatusFile=campaign.csv");
        writeProperties(new File(conf, "statistics.properties"), "StatisticsDirectory=" + stats);
    }

    /** A statistics directory with its two files, holding the given lines after their headers. */
    public static void writeStatistics(File stats, String dailyLines, String imageLines) throws Exception {
        new File(stats, "images").mkdirs();
        Files.write(new File(stats, "observation_stats.csv").toPath(),
                ("Date;Observation time (s);Size (GB);Number of frames;\r\n" + dailyLines).getBytes());
        Files.write(new File(stats, "images/images.csv").toPath(), ("Path;\r\n" + imageLines).getBytes());
    }

    /** A database of its own for the test: the program leaves earlier connections open. */
    public static void ownDatabase(File work) {
        System.setProperty(SQLServerDriver.DIRECTORY_PROPERTY, new File(work, "db" + System.nanoTime()).getPath());
    }

    public static void disposeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** The FTP receiver on the port (0: any free one), taking uploads into the directory. */
    public static void writeReceiverSettings(File work, int port, String downloads) throws Exception {
        writeProperties(new File(work, "conf/receiver.properties"), "Port=" + port,
                "TempDownloadDirectory=" + downloads, "UserPropertiesFilePath=" + work + "/conf/users.properties");
    }

    /** Points the program at the website stand-in. */
    public static void writeWebsiteSettings(File work, String address) throws Exception {
        writeProperties(new File(work, "conf/website.properties"), "DetectedEventServiceAddress=" + address);
    }

    /** The component placed after the given one in its panel. */
    public static Component next(Component c) {
        Component[] siblings = c.getParent().getComponents();
        for (int i = 0; i < siblings.length - 1; i++) {
            if (siblings[i] == c) {
                return siblings[i + 1];
            }
        }
        throw new AssertionError("Nothing follows " + c);
    }

    /** Starts the program with its settings in place and logs in. */
    public static void startAndLogin() {
        startProgram();
        fill("Operator Login", "OK", "Ada", "Lovelace");
        waitUntil(() -> ArcSys.controller.isShowing());
    }

    /** Opens the tab of the main window. */
    public static void openTab(String title) {
        javax.swing.JTabbedPane tabs = find(ArcSys.controller.getContentPane(), javax.swing.JTabbedPane.class, t -> t.getTabCount() == 6);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
    }

    /** The text of the log pane. */
    public static String logPane() {
        return onEdt(() -> find(ArcSys.controller.getContentPane(), javax.swing.JTextArea.class, t -> true).getText());
    }

    /** Runs the task in a thread of its own, so that the test can answer its dialogs. */
    public static Thread start(Runnable task) {
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Starts ArcSys.main. */
    public static Thread startProgram() {
        return start(() -> ArcSys.main(new String[0]));
    }

    /** Waits for a showing dialog whose texts contain the given text. */
    public static JDialog dialog(String text) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && isShown(w)) {
                    JDialog d = (JDialog) w;
                    if (d.getTitle().contains(text) || allTexts(d).stream().anyMatch(s -> s.contains(text))) {
                        // JOptionPane clears its answer on its shown event: let that run first.
                        onEdt(() -> { });
                        return d;
                    }
                }
            }
            pause(50);
        }
        throw new AssertionError("No dialog showed " + text + "; showing: " + showingTexts());
    }

    /** Waits for the dialog showing the text and presses its button. */
    public static void answer(String text, String button) {
        JDialog d = dialog(text);
        AbstractButton b = find(d, AbstractButton.class, x -> button.equals(x.getText()));
        click(b);
        waitUntil(() -> !d.isShowing());
    }

    /** Showing, read under the tree lock that the window holds until it has posted its shown event. */
    private static boolean isShown(Window w) {
        synchronized (w.getTreeLock()) {
            return w.isShowing();
        }
    }

    /** Fills the text fields of the dialog showing the text, in their order, then presses the button. */
    public static void fill(String text, String button, String... values) {
        JDialog d = dialog(text);
        List<JTextField> fields = findAll(d, JTextField.class, f -> f.isEditable());
        onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        click(find(d, AbstractButton.class, x -> button.equals(x.getText())));
        waitUntil(() -> !d.isShowing());
    }

    /** Chooses the directory in the showing file chooser. */
    public static void choose(File dir) {
        JDialog d = dialog("Select");
        JFileChooser chooser = find(d, JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(dir);
            chooser.approveSelection();
        });
        waitUntil(() -> !d.isShowing());
    }

    /** Presses the button later on the event thread; the dialogs it opens are answered by the caller. */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        onEdt(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return result.get();
    }

    /** Waits until the condition holds, letting queued Swing work run first. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            onEdt(() -> { });
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception | AssertionError e) {
                // not yet
            }
            pause(50);
        }
        throw new AssertionError("Condition not met; showing: " + showingTexts());
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        List<T> all = findAll(root, type, p);
        if (all.isEmpty()) {
            throw new AssertionError("No " + type.getSimpleName() + " found");
        }
        return all.get(0);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        collect(root, type, p, found);
        return found;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found) {
        if (type.isInstance(c) && p.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, p, found);
            }
        }
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The texts of the labels, text components and option panes in the container. */
    public static List<String> allTexts(Container root) {
        List<String> texts = new ArrayList<>();
        for (JLabel l : findAll(root, JLabel.class, x -> x.getText() != null)) {
            texts.add(l.getText());
        }
        for (JTextComponent t : findAll(root, JTextComponent.class, x -> true)) {
            texts.add(t.getText());
        }
        for (JOptionPane o : findAll(root, JOptionPane.class, x -> x.getMessage() != null)) {
            texts.add(o.getMessage().toString());
        }
        return texts;
    }

    private static List<String> showingTexts() {
        List<String> texts = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Dialog) {
                texts.add(((Dialog) w).getTitle() + " " + allTexts(w));
            }
        }
        return texts;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Turns System.exit into an exception, recording the status. */
    public static class ExitTrap extends SecurityManager {
        public volatile Integer status;

        @Override
        public void checkExit(int s) {
            status = s;
            throw new SecurityException("exit " + s);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        public static ExitTrap install() {
            ExitTrap trap = new ExitTrap();
            System.setSecurityManager(trap);
            return trap;
        }
    }
}
