/*
 * Declares the server calls a client provides, including login with or without a check code and
 * fetching student, teacher, notice, version and system data. Each call returns its result in an
 * Android Bundle, and network failures surface as IOException.
 */
package zh.autism.web_service;

import android.os.Bundle;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface IClient {
	Bundle login(String username, String password)
			throws ClientProtocolException, IOException;

	Bundle getGradeXML() throws IOException;

	Bundle getCourseXML() throws IOException;

	Bundle getTestXML() throws IOException;

	Bundle getCheckCodeFromServer() throws ClientProtocolException, IOException;

	Bundle getNewVersion() throws IOException;

	Bundle getNewVersionInfoXml() throws IOException;

	Bundle login(String username, String password, String checkCode)
			throws ClientProtocolException, IOException;

	Bundle getAboutUsContent() throws IOException;

	Bundle getTeacherCourseXml() throws IOException;

	Bundle getTeacherTestXml() throws IOException;

	Bundle getTeacherStudentXml() throws IOException;

	Bundle getOfficeInformXML() throws IOException;

	Bundle getSystemInfoXml(String type) throws IOException;
}
