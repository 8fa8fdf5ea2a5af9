/*
 * Holds one news item or notice as plain fields, with its attachments kept as two parallel lists
 * of names and links.
 */
package zh.autism.bean;

import java.util.List;

/**
 * One news item or notice with its attachment names and links, paired by index.
 */
public class InfoBean
{
	private int id;
	private String title;
	private String time;
	private String content;
	/**
	 * Each setter stores the list it is given as is, and nothing here checks that both lists have
	 * the same length.
	 */
	private List<String> linkName;
	private List<String> link;

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public List<String> getLinkName()
	{
		return linkName;
	}
	public void setLinkName(List<String> linkName)
	{
		this.linkName = linkName;
	}
	public List<String> getLink()
	{
		return link;
	}
	public void setLink(List<String> link)
	{
		this.link = link;
	}
}
