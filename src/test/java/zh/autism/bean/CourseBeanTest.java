/*
 * Checks how CourseBean.parserWeek turns week text into week numbers: plain ranges, comma lists,
 * odd-only and even-only ranges, and empty or null text, which gives an empty list.
 */
package zh.autism.bean;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class CourseBeanTest {

	private static List<Integer> weeks(String text) {
		CourseBean bean = new CourseBean();
		bean.setWeek(text);
		return bean.parserWeek();
	}

	@Test
	public void weekTextNamesTheTeachingWeeks() {
		assertEquals(16, weeks("1-16周上").size());
		assertEquals(List.of(2, 4, 6), weeks("2,4,6周上"));
		assertEquals(List.of(1, 3, 5), weeks("1-6单周上"));
		assertEquals(List.of(2, 4, 6), weeks("1-6双周上"));
		assertEquals(List.of(), weeks(""));
		assertEquals(List.of(), weeks(null));
	}
}
