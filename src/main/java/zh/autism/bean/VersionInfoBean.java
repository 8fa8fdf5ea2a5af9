/*
 * Holds the title, log text and function text of an app update as mutable strings, each null until
 * set.
 */
package zh.autism.bean;

public class VersionInfoBean
{
	private String updateTitle;		//版本标题
	private String updateLog;		//版本说明
	private String updateFunction;
	
	public String getUpdateTitle()
	{
		return updateTitle;
	}
	public void setUpdateTitle(String updateTitle)
	{
		this.updateTitle = updateTitle;
	}
	public String getUpdateLog()
	{
		return updateLog;
	}
	public void setUpdateLog(String updateLog)
	{
		this.updateLog = updateLog;
	}
	public String getUpdateFunction()
	{
		return updateFunction;
	}
	public void setUpdateFunction(String updateFunction)
	{
		this.updateFunction = updateFunction;
	}
}
