package zh.autism.bean;

/**
 * One message sent to a user.
 */
public class UserInfoBean
{
	/**
	 * Owner of the message; messages are looked up per user.
	 */
	private String userId;
	private String title;
	private String time;
	private String content;

	public UserInfoBean()
	{
	}

	/**
	 * A message of userId made from an info item, as a sent message is stored.
	 */
	public UserInfoBean(String userId, InfoBean bean)
	{
		this.userId = userId;
		// Only title, time and content are copied; the item's attachment lists have no place here.
		this.title = bean.getTitle();
		this.time = bean.getTime();
		this.content = bean.getContent();
	}

	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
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
}
