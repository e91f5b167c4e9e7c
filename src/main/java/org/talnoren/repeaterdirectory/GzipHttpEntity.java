/*
 * Wraps an HTTP entity so that its body is read through gzip decompression; JsonHttpClient applies
 * it when a response declares gzip encoding.
 */
package org.talnoren.repeaterdirectory;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Simple http entity wrapper to decompress gzip.
 *
 */
final class GzipHttpEntity extends HttpEntityWrapper {

    public GzipHttpEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public final InputStream getContent() {
        try {
			return new GZIPInputStream(wrappedEntity.getContent());
		} catch (Throwable t) {
			// Rethrows the checked exception unchanged, because this override declares none.
			throw sneakyThrow(t);
		}
    }

    @Override
    public final long getContentLength() {
        // Reports the length as unknown, since the decompressed size differs from the wrapped
        // length.
        return -1;
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
