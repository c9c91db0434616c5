/*
 * Describes one refresh notification through a mode constant: start or end of a refresh, a
 * progress step, a command, or user data. It also carries step counters and up to two data
 * objects. An event built with only a source defaults to REFRESH_STEP mode at step 0 of 100. Each
 * command constructor sets EXEC_COMMAND mode.
 */
package tordetro;

import java.util.EventObject;

public class SRefreshEvent extends EventObject
{
	public enum EventCmd {
		SET_SORTING_ENABLED, 
		CLEAR_TABLE_MODEL, 
		INVALIDATE_ROW_HEADER, 
		SET_VALUE_AT, 
		SET_ROW_VALUES, 
		REVALIDATE, 
		REPAINT}

	private static final long serialVersionUID = 1L;

	/**
	 * The step counters have private setters, so only the constructors can change them.
	 */
	private int iMaxSteps = 100;
	private int iCurrentStep = 0;
	
	/**
	 * These are the values for mode, though setMode accepts any int.
	 */
	public static final int BEGIN_REFRESH = 0;
	public static final int END_REFRESH = 1;
	public static final int REFRESH_STEP = 2;
	public static final int EXEC_COMMAND = 3;
	public static final int USER_DEFINED_DATA = 4;

	private int iMode = REFRESH_STEP;
	private Object iData1 = null;
	private Object iData2 = null;
	private EventCmd iCommand = null;
	
	
	public SRefreshEvent(Object source)
	{
		super(source);
	}

	public SRefreshEvent(Object source, int mode)
	{
		this(source);
		setMode(mode);
	}
	
	public SRefreshEvent(Object source, int mode, int currentStep)
	{
		this(source);
		setMode(mode);
		setCurrentStep(currentStep);
	}
	
	public SRefreshEvent(Object source, int mode, int currentStep, int maxSteps)
	{
		this(source);
		setMode(mode);
		setCurrentStep(currentStep);
		setMaxSteps(maxSteps);
	}

	public SRefreshEvent(Object source, EventCmd cmd)
	{
		this(source);
		setMode(EXEC_COMMAND);
		setCommand(cmd);
	}
	
	public SRefreshEvent(Object source, EventCmd cmd, Object data1)
	{
		this(source);
		setMode(EXEC_COMMAND);
		setCommand(cmd);
		setData1(data1);
	}
	
	public SRefreshEvent(Object source, EventCmd cmd, Object data1, Object data2)
	{
		this(source);
		setMode(EXEC_COMMAND);
		setCommand(cmd);
		setData1(data1);
		setData2(data2);
	}
	
	/**
	 * Integer math keeps two decimals. For step 1 of 3, 1*100*100/3 is 3333, which gives 33.33. A
	 * max of zero or below yields 0.0 rather than dividing.
	 */
	public double getPercentReady() {
		if (getMaxSteps()<=0) {
			return 0.0;
		}
		return (double)(getCurrentStep()*100*100/getMaxSteps())/100.0;
	}
	
	public int getMode() {
		return iMode;
	}

	public void setMode(int mode) {
		this.iMode = mode;
	}

	public int getMaxSteps() {
		return iMaxSteps;
	}
	
	private void setMaxSteps(int maxSteps) {
		this.iMaxSteps = maxSteps;
	}	
	

	public int getCurrentStep() {
		return iCurrentStep;
	}
	
	private void setCurrentStep(int currentStep) {
		this.iCurrentStep = currentStep;
	}

	public Object getData1() {
		return iData1;
	}

	public void setData1(Object data1) {
		this.iData1 = data1;
	}

	public Object getData2() {
		return iData2;
	}

	public void setData2(Object data2) {
		this.iData2 = data2;
	}

	public EventCmd getCommand() {
		return iCommand;
	}

	public void setCommand(EventCmd command) {
		this.iCommand = command;
	}


}
