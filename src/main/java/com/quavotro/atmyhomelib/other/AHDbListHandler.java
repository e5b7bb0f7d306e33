package com.quavotro.atmyhomelib.other;

import android.content.Context;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHSQLiteDatabaseHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**Serves the list of local databases as XML on server side.*/
public class AHDbListHandler implements HttpRequestHandler {
	//The outer activity's context
	private Context context = null;
	
	//The server port
	int serverPort = 0;
	
	
	/**
	 * Instantiates a new database list handler of server.
	 *
	 * @param context the outer's activity context
	 * @param serverPort the server's port
	 */
	public AHDbListHandler(Context context, int serverPort) {
		this.context = context;
		this.serverPort = serverPort;
	}
	
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpContext) throws HttpException, IOException {

		// The entity is null only when the not-found page cannot be encoded. The status code is
		// not set here.
		HttpEntity entity = getEntityFromUri(response);
		response.setEntity(entity);
	}
	
	//Builds the XML listing of databases, or the not-found page when there are none; null if that page can't be encoded.
	private HttpEntity getEntityFromUri(HttpResponse response) {
		HttpEntity entity = null;
		
		String mMimeType = "text/xml";
		
		// The list is read again in getDirListingHTML() when the body is written. The body shows
		// the databases present at that time, which may be none.
		if (!AHDatabaseHelper.enumerateDatabases(context).isEmpty()) {
			EntityTemplate et = new EntityTemplate(new ContentProducer() {
		        // Called when the response is sent, not when handle() returns.
		        public void writeTo(final OutputStream outstream) throws IOException {
		            OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
		            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
		            writer.flush();
		            writer.write("<configurations>"); // XML header
		            writer.flush();
		            
		            String resp = getDirListingHTML();
		            writer.write(resp);
		            writer.flush();
		        
		            writer.write("</configurations>");//XML footer
		            writer.flush();
		        }
		    });
		    et.setContentType(mMimeType);
		    entity =  et;
		} else {
			try {
				// Served when no database exists. The Content-Type header is switched to HTML.
				entity = new StringEntity(Utility.openHTMLString(context, R.raw.notfound));
				response.setHeader("Content-Type", "text/html");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return entity;
	}
	
	//Builds one <configuration> XML element per local database.
	private String getDirListingHTML() {

		List<String> dbList = AHDatabaseHelper.enumerateDatabases(context);
		String html = "", title = "";
		
		
		for (String fileName : dbList ) {
			
			AHSQLiteDatabaseHelper help = new AHSQLiteDatabaseHelper(fileName, 39, context);
			title = help.selectTitle("plant");
			help.close();
			html += "<configuration>";
			
			try {
				// URL-encoding keeps the XML well formed. For example, "My Home & Co" becomes
				// "My+Home+%26+Co". If encoding fails, the raw title is used.
				html += String.format("<title>%s</title>", URLEncoder.encode(title, "utf-8"));
			} catch (Exception e) {
				html += String.format("<title>%s</title>", title);
			}
			
			// The file name goes into the XML unescaped.
			html += String.format("<name>%s</name>", fileName);
			html += String.format("<type>db</type>");
			html += "</configuration>";
			help.close();
		}   


		return html;
	}
}
