package esa.neliota.utilities;

/**
 * A display of the progress of a process that runs in steps.
 */
public interface ProgressDisplayer {

	public void initialiseProgressBar( double progressStep, String message );

	public void initialiseProgressBar( int maxVal, String message );

	public void displayProcessingStageInfo( String message );

	public void updateBar();

	public void updateBar( int nSteps );

	public void setErrorState( String message );
}
