/*
 * Turns XML response strings into beans and bean lists for grades, courses, exams, students,
 * notices, weather, app version data and menu entries. Each public method passes its string to
 * getDocument, then looks up elements by tag name and copies the trimmed text of their item
 * children into bean setters, mostly by fixed position. All methods are static and synchronized on
 * the class, so only one parse runs at a time across the whole class. Failures are handled per
 * method: some wrap exceptions in a RuntimeException, others print the stack trace and return
 * whatever was built so far, and a separately caught DOMException is ignored.
 */
package zh.autism.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import zh.autism.bean.CourseBean;
import zh.autism.bean.GradeBean;
import zh.autism.bean.InfoBean;
import zh.autism.bean.MoreItemBean;
import zh.autism.bean.StudentBean;
import zh.autism.bean.TestBean;
import zh.autism.bean.UserInfoBean;
import zh.autism.bean.VersionInfoBean;
import zh.autism.bean.WeatherBean;

public class XmlParser {
	private static synchronized Document getDocument(String xmlString) throws Exception {
		// The string is encoded as UTF-8 bytes, so the parser reads it as UTF-8 unless the XML
		// declaration names another encoding; a null string throws here and the exception reaches
		// the caller.
		ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rejects any input that has a DOCTYPE declaration, so no inline or external DTD is
			// processed.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature; keep its defaults
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		// A parse failure is only printed, and null is returned; every caller then calls
		// getDocumentElement on null, and its catch block handles the resulting exception.
		try {
            document = builder.parse(xmlStream);
        } catch (Exception e) {
            System.out.println("xmlStream" + xmlString);
        }
		return document;
	}
	
	/**
	 * 成绩xml解析类
	 * @param studentId
	 * @param content
	 * @return
	 */
	public static synchronized List<GradeBean> parseGradeXml(String studentId, String content) {
		// Stays null if an exception is ignored before the list is created, so callers can receive
		// null rather than an empty list.
		List<GradeBean> beans = null;
		try {
			Document document = getDocument(content);
			Element rootEle = document.getDocumentElement();
			NodeList listPassNodeList = rootEle.getElementsByTagName("listPass");
			NodeList listNotPassNowNodeList = rootEle.getElementsByTagName("listNotPassNow");
			NodeList listNotPassPastNodeList = rootEle.getElementsByTagName("listNotPassPast");
			if (listNotPassNowNodeList == null || listPassNodeList == null || listNotPassPastNodeList == null) {
				return beans;
			}
			beans = new ArrayList<GradeBean>();
			//解析已及格成绩
			for (int i = 0; i < listPassNodeList.getLength(); i++) {
				// getElementsByTagName matches descendants at any depth in document order, so
				// nested item elements would shift the positions read below.
				NodeList itemNodeList = ((Element)listPassNodeList.item(i)).getElementsByTagName("item");
				if (itemNodeList == null || itemNodeList.getLength() == 0) {
					continue;
				}
				// In a listPass block, the first item is the term and the items after it come in
				// groups of five per course. For example, 11 items give the term plus two courses
				// at indexes 1-5 and 6-10.
				String term = itemNodeList.item(0).getTextContent().trim();
				int length = 1;
				// If the count after the term is not a multiple of five, a read past the end gets
				// null from item, the getTextContent call throws, and the outer catch turns that
				// into a RuntimeException.
				while (length < itemNodeList.getLength()) {
					GradeBean bean = new GradeBean();
					bean.setStudentId(studentId);
					bean.setTerm(term);
					bean.setCourseId(itemNodeList.item(length++).getTextContent().trim());
					bean.setCourseName(itemNodeList.item(length++).getTextContent().trim());
					bean.setCredit(itemNodeList.item(length++).getTextContent().trim());
					bean.setType(itemNodeList.item(length++).getTextContent().trim());
					bean.setGrade(itemNodeList.item(length++).getTextContent().trim());
					beans.add(bean);
				}
			}
			//解析尚未及格成绩
			for (int i = 0; i < listNotPassNowNodeList.getLength(); i++) {
				NodeList itemNodeList = ((Element)listNotPassNowNodeList.item(i)).getElementsByTagName("item");
				if (itemNodeList == null) {
					continue;
				}
				if (itemNodeList.getLength() == 0) {
					continue;
				}
				GradeBean bean = new GradeBean();
				//添加次条记录的学期为尚不及格
				String term = "尚不及格";
				bean.setStudentId(studentId);
				bean.setTerm(term);
				bean.setCourseId(itemNodeList.item(0).getTextContent().trim());
				bean.setCourseName(itemNodeList.item(1).getTextContent().trim());
				bean.setCredit(itemNodeList.item(2).getTextContent().trim());
				bean.setType(itemNodeList.item(3).getTextContent().trim());
				bean.setGrade(itemNodeList.item(4).getTextContent().trim());
				beans.add(bean);
			}
			//解析曾经不及格成绩
			if (listNotPassPastNodeList == null) {
				return beans;
			}
			for (int i = 0; i < listNotPassPastNodeList.getLength(); i++) {
				NodeList itemNodeList = ((Element)listNotPassPastNodeList.item(i)).getElementsByTagName("item");
				if (itemNodeList == null) {
					continue;
				}
				if (itemNodeList.getLength() == 0) {
					continue;
				}
				GradeBean bean = new GradeBean();
				// Rows that were failed earlier use a different fixed marker as the term, with the
				// same five-field layout.
				String term = "曾不及格";
				bean.setStudentId(studentId);
				bean.setTerm(term);
				bean.setCourseId(itemNodeList.item(0).getTextContent().trim());
				bean.setCourseName(itemNodeList.item(1).getTextContent().trim());
				bean.setCredit(itemNodeList.item(2).getTextContent().trim());
				bean.setType(itemNodeList.item(3).getTextContent().trim());
				bean.setGrade(itemNodeList.item(4).getTextContent().trim());
				beans.add(bean);
			}
		} catch (DOMException e) {
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		return beans;
	}
	
	/**
	 * 学生课程xml解析类
	 * @param studentId
	 * @param content
	 * @return
	 */
	public static synchronized List<CourseBean> parseCourseXml(String studentId, String content) {
		// Created before parsing begins, so every failure path below still returns a list, which
		// may be empty or partial.
		List<CourseBean> courseBeans = new ArrayList<CourseBean>();
	    try {
	    	Document document = getDocument(content);
	    	NodeList listNodeList = document.getDocumentElement().getElementsByTagName("list");
	    	for (int i = 0; i < listNodeList.getLength(); i++) {
	    		// Each list element has to supply at least 15 item children in a fixed order;
	    		// index 14 is the last one read.
	    		NodeList itemEles = ((Element)listNodeList.item(i)).getElementsByTagName("item");
	    		if (itemEles == null) {
					continue;
				}
				if (itemEles.getLength() == 0) {
					continue;
				}
				CourseBean courseBean = new CourseBean();
				// A null studentId throws here, and the exception is caught and printed below.
				courseBean.setStudentId(studentId.trim());
				courseBean.setCollege(itemEles.item(0).getTextContent().trim());
				courseBean.setCourseId(itemEles.item(1).getTextContent().trim());
				courseBean.setCourseName(itemEles.item(2).getTextContent().trim());
				courseBean.setOrderNumber(itemEles.item(3).getTextContent().trim());
				// Credit, day, capacity and student count are parsed as numbers; a non-numeric
				// value throws NumberFormatException and ends the whole loop, keeping the courses
				// already added.
				courseBean.setCredit(Float.parseFloat(itemEles.item(4).getTextContent().trim()));
				courseBean.setTestType(itemEles.item(5).getTextContent().trim());
				courseBean.setTeacherName(itemEles.item(6).getTextContent().trim());
				courseBean.setWeek(itemEles.item(7).getTextContent().trim());
				courseBean.setDay(Integer.parseInt(itemEles.item(8).getTextContent().trim()));
				courseBean.setSection(itemEles.item(9).getTextContent().trim());
				courseBean.setDistrict(itemEles.item(10).getTextContent().trim());
				courseBean.setBuilding(itemEles.item(11).getTextContent().trim());
				courseBean.setClassroom(itemEles.item(12).getTextContent().trim());
				courseBean.setCapacity(Integer.parseInt(itemEles.item(13).getTextContent().trim()));
				courseBean.setStudentNumber(Integer.parseInt(itemEles.item(14).getTextContent().trim()));
				
				StringBuilder sb = new StringBuilder("");
				// The brief joins id, name and order number with underscores, so id C01, name Math
				// and order 2 give C01_Math_2.
				sb.append(courseBean.getCourseId()).append("_").append(courseBean.getCourseName())
								.append("_").append(courseBean.getOrderNumber());
				courseBean.setCourseBrief(sb.toString());
				
				courseBeans.add(courseBean);
			}
		} catch (DOMException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return courseBeans;
	}
	
	
	/**
	 * 安排考试xml解析类
	 * @param studentId
	 * @param content
	 * @return
	 */
	public static synchronized List<TestBean> parseTestXml(String studentId, String content) {
		// Stays null if the document lacks a root, because the exception is rethrown before the
		// list is created.
		List<TestBean> beans = null;
	    try {
	    	Document document = getDocument(content);
	    	NodeList listNodeList = document.getDocumentElement().getElementsByTagName("list");
	    	beans = new ArrayList<TestBean>();
	    	for (int i = 0; i < listNodeList.getLength(); i++) {
	    		// Each list element has to supply eight item children: name, district, building,
	    		// room, course, week, day and time.
	    		NodeList itemNodeList = ((Element)listNodeList.item(i)).getElementsByTagName("item");
	    		if (itemNodeList == null) {
	    			continue;
	    		}
	    		if (itemNodeList.getLength() == 0) {
	    			continue;
	    		}
	    		TestBean bean = new TestBean();
	    		bean.setStudentId(studentId);
	    		bean.setName(itemNodeList.item(0).getTextContent().trim());
	    		bean.setDistrict(itemNodeList.item(1).getTextContent().trim());
	    		bean.setTeachingBuilding(itemNodeList.item(2).getTextContent().trim());
	    		bean.setRoom(itemNodeList.item(3).getTextContent().trim());
	    		bean.setCourse(itemNodeList.item(4).getTextContent().trim());
	    		bean.setWeek(itemNodeList.item(5).getTextContent().trim());
	    		bean.setDay(itemNodeList.item(6).getTextContent().trim());
	    		bean.setTime(itemNodeList.item(7).getTextContent().trim());
	    		bean.setStudentId(studentId);
	    		beans.add(bean);
	    	}
	    } catch (DOMException e) {
		} catch (Exception e) {
			// The original exception type and stack trace are lost; only the message travels in
			// the new RuntimeException.
			throw new RuntimeException(e.getMessage());
		}
	    return beans;
	}
	
	/**
	 * 老师查看同自己任教课程的学生
	 * @param teacherId
	 * @param content
	 * @return
	 */
	public static synchronized List<StudentBean> parserTeacherStudentXml(String teacherId, String content) {
		List<StudentBean> studentBeans = new ArrayList<StudentBean>();
		try {
			Document document = getDocument(content);
			NodeList courseNodeList = document.getDocumentElement().getElementsByTagName("course");
			if (courseNodeList == null || courseNodeList.getLength() <= 0 ) {
				return studentBeans;
			}
			for (int i = 0; i < courseNodeList.getLength(); i++) {
				Element courseEle = (Element)courseNodeList.item(i);
				// Takes the first name descendant of the course in document order; a course
				// without one throws and ends parsing of all remaining courses.
				String CourseInfo = courseEle.getElementsByTagName("name").item(0).getTextContent().trim();
				NodeList studentEles = courseEle.getElementsByTagName("student");
				if (studentEles == null) {
					continue;
				}
				for (int j = 0; j < studentEles.getLength(); j++) {
					// Each student element has to supply seven item children. Every student under
					// a course gets that course's name as its course info.
					NodeList studentItemEles = ((Element)studentEles.item(j)).getElementsByTagName("item");
					StudentBean studentBean = new StudentBean();
					studentBean.setStudentId(studentItemEles.item(0).getTextContent().trim());
					studentBean.setStudentName(studentItemEles.item(1).getTextContent().trim());
					studentBean.setGender(studentItemEles.item(2).getTextContent().trim());
					studentBean.setCollege(studentItemEles.item(3).getTextContent().trim());
					studentBean.setMajor(studentItemEles.item(4).getTextContent().trim());
					studentBean.setGrade(studentItemEles.item(5).getTextContent().trim());
					studentBean.setType(studentItemEles.item(6).getTextContent().trim());
					studentBean.setCourseInfo(CourseInfo);
					studentBeans.add(studentBean);
				}
			}
		} catch (DOMException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentBeans;
	}
	
	public static synchronized List<InfoBean> parseInfoXml(String content) {
		List<InfoBean> beans = new ArrayList<InfoBean>();
		// Empty input returns an empty list at once, without a parse attempt.
		if (content == null || "".equals(content)) {
			return beans;
		}
		try {
			Document document = getDocument(content);
			NodeList listNodeList = document.getDocumentElement().getElementsByTagName("list");
			for (int i = 0; i < listNodeList.getLength(); i++) {
				NodeList itemNodeList = ((Element)listNodeList.item(i)).getElementsByTagName("item");
				if (itemNodeList == null) {
					continue;
				}
				if (itemNodeList.getLength() == 0) {
					continue;
				}
				InfoBean bean = new InfoBean();
				bean.setTitle(itemNodeList.item(0).getTextContent().trim());
				bean.setTime(itemNodeList.item(1).getTextContent().trim());
				// The body is cut at the attachment marker, checked in two spellings (with and
				// without a space before the full-width colon), so the attachment list is dropped
				// from the text.
				String con = itemNodeList.item(2).getTextContent().trim();
				if (con.contains("附件：")) {
					con = con.substring(0, con.indexOf("附件：")).trim();
				} else if (con.contains("附件 ：")) {
					con = con.substring(0, con.indexOf("附件 ：")).trim();
				}
				bean.setContent(con);
				List<String> linkName = new ArrayList<String>();
				List<String> link = new ArrayList<String>();
				// Items from index 3 onward come in pairs of display name and link. For example, 7
				// items give pairs at 3-4 and 5-6, and the loop stops when item(7) returns null.
				int length = 3;
				while (itemNodeList.item(length) != null) {
					String name = itemNodeList.item(length).getTextContent().trim();
					// A name such as label：report.doc keeps only report.doc, the text after the
					// first full-width colon; if nothing follows the colon, the full name is kept.
					if (name != null && name.contains("：")) {
						String[] array = name.split("：", 2);
						if (array.length > 1 && !"".equals(array[1])) {
							name = array[1];
						}
					}
					linkName.add(name);
					// An odd trailing name with no link gets null here and throws; that notice is
					// not added, and the notices parsed before it are kept.
					link.add(itemNodeList.item(length+1).getTextContent().trim());
					length = length + 2;
				}
				bean.setLinkName(linkName);
				bean.setLink(link);
				beans.add(bean);
			}
		} catch (DOMException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 天气xml解析类
	 * @param content
	 * @return
	 */
	public static synchronized WeatherBean parseWeatherXml(String content) {
		WeatherBean bean = null;
		if (content == null || "".equals(content)) {
			return bean;
		}
		try {
			Document document = getDocument(content);
			NodeList weatherNodeList = document.getDocumentElement().getElementsByTagName("weather");
			if (weatherNodeList == null) {
				return bean;
			}
			if (weatherNodeList.getLength() == 0) {
				return bean;
			}
			NodeList itemEles = ((Element)weatherNodeList.item(0)).getElementsByTagName("weatheritem");
			// At least five weatheritem children are needed under the first weather element,
			// otherwise null is returned. Only the first weather element is read.
			if (itemEles == null || itemEles.getLength() <= 4) {
				return bean;
			}
			bean = new WeatherBean();
			bean.setDate(itemEles.item(0).getTextContent().trim());
			bean.setWeek(itemEles.item(1).getTextContent().trim());
			bean.setTempHigh(itemEles.item(2).getTextContent().trim());
			bean.setTempLow(itemEles.item(3).getTextContent().trim());
			bean.setInfo(itemEles.item(4).getTextContent().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * APP版本xml解析类
	 * @param content
	 * @return
	 */
	public static synchronized String parserVersion(String content) {
		String version = null;
		// Only null is checked; an empty string goes to the parser, fails there, and comes back as
		// null after the printed exception.
		if (content == null) {
			return version;
		}
		try {
			Document document = getDocument(content);
			NodeList versionNodeList = document.getDocumentElement().getElementsByTagName("version");
			if (versionNodeList == null) {
				return version;
			}
			if (versionNodeList.getLength() == 0) {
				return version;
			}
			// Returns the trimmed text of the first version element anywhere in the document.
			version = versionNodeList.item(0).getTextContent().trim();
		} catch (DOMException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * APP版本信息xml解析类
	 * @param content
	 * @return
	 */
	public static synchronized VersionInfoBean parserVersionInfoXml(String content) {
		VersionInfoBean bean = null;
		if (content == null) {
			return bean;
		}
		try {
			Document document = getDocument(content);
			// Reads the first three item elements in the whole document. With only one or two, a
			// later read throws after the bean was created, so a partly filled bean is returned.
			NodeList itemNodeList = document.getDocumentElement().getElementsByTagName("item");
			if (itemNodeList == null) {
				return bean;
			}
			if (itemNodeList.getLength() == 0) {
				return bean;
			}
			bean = new VersionInfoBean();
			bean.setUpdateTitle(itemNodeList.item(0).getTextContent().trim());
			bean.setUpdateLog(itemNodeList.item(1).getTextContent().trim());
			bean.setUpdateFunction(itemNodeList.item(2).getTextContent().trim());
		} catch (DOMException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 用户通知信息xml解析类
	 * @param userId
	 * @param content
	 * @return
	 */
	public static synchronized List<UserInfoBean> parserUserInfoXml(String userId, String content) {
		List<UserInfoBean> beans = new ArrayList<UserInfoBean>();
		try {
			Document document = getDocument(content);
			NodeList listNodeList = document.getDocumentElement().getElementsByTagName("listTeacherSend");
			for (int i = 0; i < listNodeList.getLength(); i++) {
				NodeList itemNodeList = ((Element)listNodeList.item(i)).getElementsByTagName("item");
				// Blocks with fewer than three items are skipped instead of failing, so one short
				// notice does not end the loop.
				if (itemNodeList == null || itemNodeList.getLength() < 3) {
					continue;
				}
				UserInfoBean bean = new UserInfoBean();
				bean.setUserId(userId);
				bean.setTitle(itemNodeList.item(0).getTextContent().trim());
				bean.setTime(itemNodeList.item(1).getTextContent().trim());
				bean.setContent(itemNodeList.item(2).getTextContent().trim());
				beans.add(bean);
			}
		} catch (DOMException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * APP关于我们xml解析类
	 * @param content
	 * @return
	 */
	public static synchronized String parserAboutUsXml(String content) {
		String result = null;
		try {
			Document document = getDocument(content);
			NodeList itemNodeList = document.getDocumentElement().getElementsByTagName("item");
			if (itemNodeList != null && itemNodeList.getLength() > 0) {
				Element itemEle = (Element)itemNodeList.item(0);
				if (itemEle != null) {
					// Unlike the other fields, this text is returned untrimmed, so surrounding
					// whitespace from the XML is kept.
					result = itemEle.getTextContent();
				}
			}
		} catch (DOMException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更多tab信息解析类
	 * @param content
	 * @return
	 */
	public static synchronized List<MoreItemBean> parserMoreItem(String content) {
		// Null or empty input gives null, but any other input gives a list, even when parsing
		// fails.
		List<MoreItemBean> beans = null;
		if (content == null || "".equals(content)) {
			return beans;
		}
		beans = new ArrayList<MoreItemBean>();
		try {
			Document document = getDocument(content);
			NodeList listNodeList = document.getDocumentElement().getElementsByTagName("list");
			if (listNodeList == null) {
				return beans;
			}
			for (int i = 0; i < listNodeList.getLength(); i++) {
				NodeList itemEles = ((Element)listNodeList.item(i)).getElementsByTagName("item");
				if (itemEles == null) {
					continue;
				}
				MoreItemBean bean = new MoreItemBean();
				// Missing items are tolerated: a list element with no items still adds a bean
				// whose name and link stay null.
				Element itemEle = (Element)itemEles.item(0);
				if (itemEle != null) {
					bean.setName(itemEle.getTextContent());
				}
				itemEle = (Element)itemEles.item(1);
				if (itemEle != null) {
					String link = itemEle.getTextContent();
					// The literal text null in the XML is treated as no link.
					if (link == null || "null".equals(link)) {
						link = null;
					} else {
						// Any link that lacks http anywhere in it is treated as relative and
						// prefixed with the fixed portal base; for example, /news.html becomes
						// that base followed by /news.html, while https links are left as they
						// are.
						if (!link.contains("http")) {
							link = "http://portal.example/mobileapp" + link;
						}
					}
					
					bean.setLink(link);
				}
				beans.add(bean);
			}
		} catch (DOMException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
}
