package zh.autism.bean;

/**
 * One entry of the 更多 tab: its name and the page it opens.
 */
public class MoreItemBean
{
	private String name;
	/**
	 * May be null; an item stored without a link reads back null.
	 */
	private String link;

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getLink()
	{
		return link;
	}
	public void setLink(String link)
	{
		this.link = link;
	}
}
