package com.pelronor.xutils.http.client.multipart.content;

/**
 * Stand-in for the bundled xUtils library: the descriptor ContentBody extends; nothing in the app
 * asks it anything.
 */
public interface ContentDescriptor {
}
