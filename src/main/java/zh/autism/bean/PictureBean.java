package zh.autism.bean;

/**
 * One carousel or welcome picture: its file name, the page it links to and its size in bytes.
 */
public class PictureBean
{
	private String fileName;
	private String fileLink;
	/**
	 * Length of this file inside a stream carrying several pictures back to back; it tells where
	 * the next file starts.
	 */
	private long fileSize;

	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	public String getFileLink()
	{
		return fileLink;
	}
	public void setFileLink(String fileLink)
	{
		this.fileLink = fileLink;
	}
	public long getFileSize()
	{
		return fileSize;
	}
	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}
}
