package com.pelronor.xutils.http.client.multipart.content;

import com.pelronor.xutils.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A self contained, content body. ContentBody instances contain a specific type
 * of content such as {@link StringBody} or {@link InputStreamBody}.
 */

public interface ContentBody extends ContentDescriptor {

	/**
	 * Returns the name of the file associated with this body.
	 * 
	 * @return the filename or <code>null</code> if there is no associated file.
	 */
	String getFilename();

	/**
	 * Hands this body the callback state of the MultipartEntity it belongs to. Set it before
	 * writeTo if progress should be reported.
	 */
	void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);

	/**
	 * Writes the entity content out to the an output stream.
	 * 
	 * @param out
	 *            the output stream to write entity content to.
	 * @throws java.io.IOException
	 *             if an I/O error occurs.
	 */
	void writeTo(OutputStream out) throws IOException;

}
