package com.quavotro.atmyhomelib.other;

import android.content.Context;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**Serves database files for download on server side.*/
public class AHDownloadHandler implements HttpRequestHandler {
	//The outer activity's context
	private Context context = null;
	
	//The server port
	int serverPort = 0;
	
	
	/**
	 * Instantiates a new database download handler of server.
	 *
	 * @param context the outer's activity context
	 * @param serverPort the server's port
	 */
	public AHDownloadHandler(Context context, int serverPort) {
		this.context = context;
		this.serverPort = serverPort;
	}
	
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpContext) throws HttpException, IOException {

		// Drops the first 10 characters of the request URI, query string included. A 15-character
		// URI leaves the last 5. A URI shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		String fileName = request.getRequestLine().getUri().substring(10);
		String dbName = AHConstants.dbNativePath(context) + fileName;
		
		File file = new File(dbName);
		// Only files inside the database directory may be served
		String dbDir = new File(AHConstants.dbNativePath(context)).getCanonicalPath() + File.separator;
		// Canonical paths resolve ".." and symbolic links. The trailing separator on dbDir stops a
		// sibling directory whose name starts the same from matching.
		if(file.exists() && file.getCanonicalPath().startsWith(dbDir)) {
			FileEntity ent = new FileEntity(new File(AHConstants.dbNativePath(context) + fileName), "application/octet-stream");
			String header = String.format("attachment; filename=%s", fileName);
			response.addHeader("Content-disposition", header);
			response.setEntity(ent);
		} else {
			HttpEntity entity;
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			try {
				// If the page cannot be encoded, no entity is set at all.
				entity = new StringEntity(Utility.openHTMLString(context, R.raw.notfound));
				response.setHeader("Content-Type", "text/html");
				response.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
			}
		}
	}
}
