/*
 * Holds the parts of one weather line as text; the start test expects them shown as "2014-04-20
 * 星期日  22℃~10℃  晴": date, weekday, high, low, condition.
 */
package zh.autism.bean;

/**
 * The weather line of the 消息 tab.
 */
public class WeatherBean
{
	private String date;
	private String week;
	/**
	 * Temperatures are kept as text, so no unit or number check happens here.
	 */
	private String tempHigh;
	private String tempLow;
	private String info;

	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public String getWeek()
	{
		return week;
	}
	public void setWeek(String week)
	{
		this.week = week;
	}
	public String getTempHigh()
	{
		return tempHigh;
	}
	public void setTempHigh(String tempHigh)
	{
		this.tempHigh = tempHigh;
	}
	public String getTempLow()
	{
		return tempLow;
	}
	public void setTempLow(String tempLow)
	{
		this.tempLow = tempLow;
	}
	public String getInfo()
	{
		return info;
	}
	public void setInfo(String info)
	{
		this.info = info;
	}
}
