/*
 * Drives JavascriptDependencyFilter with mocked requests, responses and chains to check how it
 * serves classpath resources named below its base path. A GET returns the bytes with type, length
 * and a one-day cache header, gzipped when the client accepts it, and HEAD sends the headers
 * alone. Other methods get 501 and disallowed paths get 403, while a missing resource gets 404 or
 * is passed down the chain. Init parameters set the base path and extensions, and a base path made
 * only of slashes is refused.
 */
package gr.galnolia.mvn.plugins.jstools.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class JavascriptDependencyFilterTest {

	// A script of the plug-in's own, on the test classpath
	private static final String SCRIPT = "gr/galnolia/mvn/plugins/jstools/jslint/fulljslint_init.js";

	/**
	 * Collects every byte the filter writes, across all requests of one test.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	/**
	 * Shared by all requests of a test, so verifications count calls from each of them.
	 */
	private final HttpServletResponse response = mock(HttpServletResponse.class);

	private final FilterChain chain = mock(FilterChain.class);

	/**
	 * A filter initialized with the given init parameters, as name, value pairs.
	 */
	private JavascriptDependencyFilter filter(String... initParameters) throws ServletException {
		FilterConfig config = mock(FilterConfig.class);
		for (int i = 0; i < initParameters.length; i += 2) {
			when(config.getInitParameter(initParameters[i])).thenReturn(initParameters[i + 1]);
		}
		JavascriptDependencyFilter filter = new JavascriptDependencyFilter();
		filter.init(config);
		return filter;
	}

	private void send(JavascriptDependencyFilter filter, String method, String uri, String acceptEncoding)
			throws IOException, ServletException {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn(method);
		when(request.getRequestURI()).thenReturn(uri);
		// Stubbed only for the lowercase header name; another spelling reads null from the mock.
		when(request.getHeader("accept-encoding")).thenReturn(acceptEncoding);
		when(this.response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				JavascriptDependencyFilterTest.this.body.write(b);
			}
		});
		filter.doFilter(request, this.response, this.chain);
	}

	private static byte[] script() throws IOException {
		// SCRIPT has no leading slash, so one is added to resolve it from the classpath root
		// rather than from this class's package.
		return IOUtils.toByteArray(JavascriptDependencyFilterTest.class.getResourceAsStream("/" + SCRIPT));
	}

	@Test
	public void getServesTheResourceWithItsTypeAndCacheControl() throws Exception {
		// The /app prefix shows the base path is found inside the URI, not only at its start.
		send(filter(), "GET", "/app/lib/js/" + SCRIPT, null);

		assertArrayEquals(script(), this.body.toByteArray());
		verify(this.response).setContentType("text/javascript");
		// 86400 seconds is one day.
		verify(this.response).setHeader("Cache-Control", "max-age=86400");
		verify(this.response).setContentLength(script().length);
		verify(this.response, never()).addHeader("Content-Encoding", "gzip");
	}

	@Test
	public void textIsGzippedWhenTheClientAcceptsIt() throws Exception {
		send(filter(), "GET", "/lib/js/" + SCRIPT, "gzip, deflate");

		verify(this.response).addHeader("Content-Encoding", "gzip");
		verify(this.response).addHeader("Vary", "Accept-Encoding");
		// Content-Length is that of the compressed body, not of the script.
		verify(this.response).setContentLength(this.body.size());
		assertArrayEquals(script(), IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(this.body.toByteArray()))));
	}

	@Test
	public void headSendsTheHeadersWithoutBody() throws Exception {
		send(filter(), "HEAD", "/lib/js/" + SCRIPT, null);

		verify(this.response).setContentLength(script().length);
		assertEquals(0, this.body.size());
	}

	@Test
	public void otherMethodsGet501() throws Exception {
		send(filter(), "POST", "/lib/js/" + SCRIPT, null);

		verify(this.response).sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	@Test
	public void disallowedPathsGet403() throws Exception {
		JavascriptDependencyFilter filter = filter();
		// A disallowed extension, a META-INF path, a literal and a percent-encoded .. segment, and
		// a path with no extension.
		String[] uris = { "/lib/js/jstools-report.properties", "/lib/js/META-INF/maven/x.js",
				"/lib/js/gr/../" + SCRIPT, "/lib/js/gr/%2e%2e/" + SCRIPT, "/lib/js/gr" };
		for (String uri : uris) {
			send(filter, "GET", uri, null);
		}

		// The one response mock takes all five requests, so five 403s are expected and nothing is
		// written.
		verify(this.response, times(uris.length)).sendError(HttpServletResponse.SC_FORBIDDEN);
		assertEquals(0, this.body.size());
	}

	@Test
	public void aMissingResourceGets404OrGoesDownTheChain() throws Exception {
		send(filter(), "GET", "/lib/js/no/such.js", null);
		verify(this.response).sendError(HttpServletResponse.SC_NOT_FOUND);
		verify(this.chain, never()).doFilter(any(), any());

		// With send404 false the request goes on down the chain instead.
		send(filter("send404", "false"), "GET", "/lib/js/no/such.js", null);
		verify(this.chain).doFilter(any(), eq(this.response));
		// still the one 404 of the first request
		verify(this.response).sendError(anyInt());
	}

	@Test(expected = ServletException.class)
	public void aUriWithoutTheBasePathIsRefused() throws Exception {
		send(filter(), "GET", "/static/" + SCRIPT, null);
	}

	@Test
	public void initTakesTheExtensionsAndTheBasePath() throws Exception {
		// Trailing slashes in the base path are dropped and the extension list is split on
		// whitespace, so properties becomes allowed and is served from /static/.
		send(filter("basePath", "/static//", "allowedExtentions", "  properties   JS "), "GET",
				"/static/jstools-report.properties", null);

		assertArrayEquals(IOUtils.toByteArray(getClass().getResourceAsStream("/jstools-report.properties")),
				this.body.toByteArray());
		// A properties file gets no content type from the filter.
		verify(this.response, never()).setContentType(anyString());
	}

	@Test(expected = ServletException.class)
	public void aBasePathOfOnlySlashesIsRefused() throws Exception {
		// Checked at init, before any request.
		filter("basePath", "//");
	}
}
