package gr.galnolia.mvn.plugins.jstools.web;

import gr.galnolia.mvn.plugins.jstools.utils.ClasspathResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;

/**
 * A <code>Filter</code> for serving classpath resources.
 *
 */
public class JavascriptDependencyFilter implements Filter {

	// A logger
	private static Logger log = Logger.getLogger(JavascriptDependencyFilter.class);

	// A prepopulated Map of file extensions to MIME types
	protected static Map<String, String> MIME_TYPE_MAPPINGS = new HashMap<String, String>();
	
	// A cache of byte[] from the web resources, mapped to resource paths
	protected static Map<String,byte[]> cache = new ConcurrentHashMap<String, byte[]>();
	
	// A cache of byte[] from the gzipped web resources, mapped to resource paths
	protected static Map<String,byte[]> gzipedCache = new ConcurrentHashMap<String, byte[]>();
	
	
	// The allowed file extensions
	protected Set<String> allowedExtentions;
	
	// The url base path that constitutes the resources path
	protected String basePath = "/lib/js";
	
	// When true, a 404 is sent for requests that could not be resolved to classpath resources;
	// when false, such requests are passed on to the filter chain
	// @see #doFilter(ServletRequest, ServletResponse, FilterChain)
	// @see #basePath
	protected boolean send404 = true;
	

    /**
     * Sent as Cache-Control on every served resource; 86400 seconds is one day.
     */
    private String cacheControl = "max-age=86400";
    protected boolean enableGzip = true;
    /**
     * The two caches are static, shared by every instance of this filter, keyed only by resource
     * path, and never evicted.
     */
    private boolean enableGzipCache = true;
    private boolean enableCache = true;

	
	/*
	 * Initialize the Map with some common (browser relevant) MIME type mappings
	 */
	static {
		MIME_TYPE_MAPPINGS.put("abs", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("ai", "application/postscript");
		MIME_TYPE_MAPPINGS.put("aif", "audio/x-aiff");
		MIME_TYPE_MAPPINGS.put("aifc", "audio/x-aiff");
		MIME_TYPE_MAPPINGS.put("aiff", "audio/x-aiff");
		MIME_TYPE_MAPPINGS.put("aim", "application/x-aim");
		MIME_TYPE_MAPPINGS.put("art", "image/x-jg");
		MIME_TYPE_MAPPINGS.put("asf", "video/x-ms-asf");
		MIME_TYPE_MAPPINGS.put("asx", "video/x-ms-asf");
		MIME_TYPE_MAPPINGS.put("au", "audio/basic");
		MIME_TYPE_MAPPINGS.put("avi", "video/x-msvideo");
		MIME_TYPE_MAPPINGS.put("avx", "video/x-rad-screenplay");
		MIME_TYPE_MAPPINGS.put("bcpio", "application/x-bcpio");
		MIME_TYPE_MAPPINGS.put("bin", "application/octet-stream");
		MIME_TYPE_MAPPINGS.put("bmp", "image/bmp");
		MIME_TYPE_MAPPINGS.put("body", "text/html");
		MIME_TYPE_MAPPINGS.put("cdf", "application/x-cdf");
		MIME_TYPE_MAPPINGS.put("cer", "application/x-x509-ca-cert");
		MIME_TYPE_MAPPINGS.put("class", "application/java");
		MIME_TYPE_MAPPINGS.put("cpio", "application/x-cpio");
		MIME_TYPE_MAPPINGS.put("csh", "application/x-csh");
		MIME_TYPE_MAPPINGS.put("css", "text/css");
		MIME_TYPE_MAPPINGS.put("dib", "image/bmp");
		MIME_TYPE_MAPPINGS.put("doc", "application/msword");
		MIME_TYPE_MAPPINGS.put("dtd", "text/plain");
		MIME_TYPE_MAPPINGS.put("dv", "video/x-dv");
		MIME_TYPE_MAPPINGS.put("dvi", "application/x-dvi");
		MIME_TYPE_MAPPINGS.put("eps", "application/postscript");
		MIME_TYPE_MAPPINGS.put("etx", "text/x-setext");
		MIME_TYPE_MAPPINGS.put("exe", "application/octet-stream");
		MIME_TYPE_MAPPINGS.put("gif", "image/gif");
		MIME_TYPE_MAPPINGS.put("gtar", "application/x-gtar");
		MIME_TYPE_MAPPINGS.put("gz", "application/x-gzip");
		MIME_TYPE_MAPPINGS.put("hdf", "application/x-hdf");
		MIME_TYPE_MAPPINGS.put("hqx", "application/mac-binhex40");
		MIME_TYPE_MAPPINGS.put("htc", "text/x-component");
		MIME_TYPE_MAPPINGS.put("htm", "text/html");
		MIME_TYPE_MAPPINGS.put("html", "text/html");
		MIME_TYPE_MAPPINGS.put("hqx", "application/mac-binhex40");
		MIME_TYPE_MAPPINGS.put("ief", "image/ief");
		MIME_TYPE_MAPPINGS.put("jad", "text/vnd.sun.j2me.app-descriptor");
		MIME_TYPE_MAPPINGS.put("jar", "application/java-archive");
		MIME_TYPE_MAPPINGS.put("java", "text/plain");
		MIME_TYPE_MAPPINGS.put("jnlp", "application/x-java-jnlp-file");
		MIME_TYPE_MAPPINGS.put("jpe", "image/jpeg");
		MIME_TYPE_MAPPINGS.put("jpeg", "image/jpeg");
		MIME_TYPE_MAPPINGS.put("jpg", "image/jpeg");
		MIME_TYPE_MAPPINGS.put("js", "text/javascript");
		MIME_TYPE_MAPPINGS.put("jsf", "text/plain");
		MIME_TYPE_MAPPINGS.put("jspf", "text/plain");
		MIME_TYPE_MAPPINGS.put("kar", "audio/x-midi");
		MIME_TYPE_MAPPINGS.put("latex", "application/x-latex");
		MIME_TYPE_MAPPINGS.put("m3u", "audio/x-mpegurl");
		MIME_TYPE_MAPPINGS.put("mac", "image/x-macpaint");
		MIME_TYPE_MAPPINGS.put("man", "application/x-troff-man");
		MIME_TYPE_MAPPINGS.put("me", "application/x-troff-me");
		MIME_TYPE_MAPPINGS.put("mid", "audio/x-midi");
		MIME_TYPE_MAPPINGS.put("midi", "audio/x-midi");
		MIME_TYPE_MAPPINGS.put("mif", "application/x-mif");
		MIME_TYPE_MAPPINGS.put("mov", "video/quicktime");
		MIME_TYPE_MAPPINGS.put("movie", "video/x-sgi-movie");
		MIME_TYPE_MAPPINGS.put("mp1", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("mp2", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("mp3", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("mpa", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("mpe", "video/mpeg");
		MIME_TYPE_MAPPINGS.put("mpeg", "video/mpeg");
		MIME_TYPE_MAPPINGS.put("mpega", "audio/x-mpeg");
		MIME_TYPE_MAPPINGS.put("mpg", "video/mpeg");
		MIME_TYPE_MAPPINGS.put("mpv2", "video/mpeg2");
		MIME_TYPE_MAPPINGS.put("ms", "application/x-wais-source");
		MIME_TYPE_MAPPINGS.put("nc", "application/x-netcdf");
		MIME_TYPE_MAPPINGS.put("oda", "application/oda");
		MIME_TYPE_MAPPINGS.put("pbm", "image/x-portable-bitmap");
		MIME_TYPE_MAPPINGS.put("pct", "image/pict");
		MIME_TYPE_MAPPINGS.put("pdf", "application/pdf");
		MIME_TYPE_MAPPINGS.put("pgm", "image/x-portable-graymap");
		MIME_TYPE_MAPPINGS.put("pic", "image/pict");
		MIME_TYPE_MAPPINGS.put("pict", "image/pict");
		MIME_TYPE_MAPPINGS.put("pls", "audio/x-scpls");
		MIME_TYPE_MAPPINGS.put("png", "image/png");
		MIME_TYPE_MAPPINGS.put("pnm", "image/x-portable-anymap");
		MIME_TYPE_MAPPINGS.put("pnt", "image/x-macpaint");
		MIME_TYPE_MAPPINGS.put("ppm", "image/x-portable-pixmap");
		MIME_TYPE_MAPPINGS.put("ps", "application/postscript");
		MIME_TYPE_MAPPINGS.put("psd", "image/x-photoshop");
		MIME_TYPE_MAPPINGS.put("qt", "video/quicktime");
		MIME_TYPE_MAPPINGS.put("qti", "image/x-quicktime");
		MIME_TYPE_MAPPINGS.put("qtif", "image/x-quicktime");
		MIME_TYPE_MAPPINGS.put("ras", "image/x-cmu-raster");
		MIME_TYPE_MAPPINGS.put("rgb", "image/x-rgb");
		MIME_TYPE_MAPPINGS.put("rm", "application/vnd.rn-realmedia");
		MIME_TYPE_MAPPINGS.put("roff", "application/x-troff");
		MIME_TYPE_MAPPINGS.put("rtf", "application/rtf");
		MIME_TYPE_MAPPINGS.put("rtx", "text/richtext");
		MIME_TYPE_MAPPINGS.put("sh", "application/x-sh");
		MIME_TYPE_MAPPINGS.put("shar", "application/x-shar");
		MIME_TYPE_MAPPINGS.put("smf", "audio/x-midi");
		MIME_TYPE_MAPPINGS.put("snd", "audio/basic");
		MIME_TYPE_MAPPINGS.put("src", "application/x-wais-source");
		MIME_TYPE_MAPPINGS.put("sv4cpio", "application/x-sv4cpio");
		MIME_TYPE_MAPPINGS.put("sv4crc", "application/x-sv4crc");
		MIME_TYPE_MAPPINGS.put("swf", "application/x-shockwave-flash");
		MIME_TYPE_MAPPINGS.put("t", "application/x-troff");
		MIME_TYPE_MAPPINGS.put("tar", "application/x-tar");
		MIME_TYPE_MAPPINGS.put("tcl", "application/x-tcl");
		MIME_TYPE_MAPPINGS.put("tex", "application/x-tex");
		MIME_TYPE_MAPPINGS.put("texi", "application/x-texinfo");
		MIME_TYPE_MAPPINGS.put("texinfo", "application/x-texinfo");
		MIME_TYPE_MAPPINGS.put("tif", "image/tiff");
		MIME_TYPE_MAPPINGS.put("tiff", "image/tiff");
		MIME_TYPE_MAPPINGS.put("tr", "application/x-troff");
		MIME_TYPE_MAPPINGS.put("tsv", "text/tab-separated-values");
		MIME_TYPE_MAPPINGS.put("txt", "text/plain");
		MIME_TYPE_MAPPINGS.put("ulw", "audio/basic");
		MIME_TYPE_MAPPINGS.put("ustar", "application/x-ustar");
		MIME_TYPE_MAPPINGS.put("xbm", "image/x-xbitmap");
		MIME_TYPE_MAPPINGS.put("xml", "text/xml");
		MIME_TYPE_MAPPINGS.put("xpm", "image/x-xpixmap");
		MIME_TYPE_MAPPINGS.put("xsl", "text/xml");
		MIME_TYPE_MAPPINGS.put("xsd", "text/xml");
		MIME_TYPE_MAPPINGS.put("rng", "text/xml");
		MIME_TYPE_MAPPINGS.put("xwd", "image/x-xwindowdump");
		MIME_TYPE_MAPPINGS.put("wav", "audio/x-wav");
		MIME_TYPE_MAPPINGS.put("svg", "image/svg+xml");
		MIME_TYPE_MAPPINGS.put("svgz", "image/svg+xml");
		MIME_TYPE_MAPPINGS.put("wbmp", "image/vnd.wap.wbmp");
		MIME_TYPE_MAPPINGS.put("wml", "text/vnd.wap.wml");
		MIME_TYPE_MAPPINGS.put("wmlc", "application/vnd.wap.wmlc");
		MIME_TYPE_MAPPINGS.put("wmls", "text/vnd.wap.wmlscript");
		MIME_TYPE_MAPPINGS.put("wmlscriptc", "application/vnd.wap.wmlscriptc");
		MIME_TYPE_MAPPINGS.put("wrl", "x-world/x-vrml");
		MIME_TYPE_MAPPINGS.put("Z", "application/x-compress");
		MIME_TYPE_MAPPINGS.put("z", "application/x-compress");
		MIME_TYPE_MAPPINGS.put("zip", "application/zip");
		
		// Make it immutable
		MIME_TYPE_MAPPINGS = Collections.unmodifiableMap(MIME_TYPE_MAPPINGS);
	}
	
	/**
	 * Returns the Mimetype associated with the specified file extention,
	 * or <code>null</code> if none is known.
	 * @param extention	A file extention to find a Mimetype for.
	 * @return	The Mimetype associated with the specified file extention,
	 * 			or <code>null</code> if none is known.
	 */
	protected String getMimeTypeFromFileExtention(String extention) {
		String mimeType = null;    	
    	if(extention != null){
    		// The lookup is case-sensitive. An extension like "JS" passes the lower-cased
    		// allowed-extension check but gets no MIME type, so no Content-Type is set and it is
    		// never gzipped.
    		mimeType = MIME_TYPE_MAPPINGS.get(extention);
    	}
    	return mimeType;
	}
	
	/**
	 * Returns the file extention of the specified resourcePath, or
	 * <code>null</code> if none can be deducted.
	 * @param resourcePath
	 * @return	The file extention of the specified resourcePath, or
	 * 			<code>null</code> if none can be deducted.
	 */
	private String getFileExtention(String resourcePath) {
		String extention = null;
		
		if (resourcePath != null) {
			// The last dot anywhere in the path counts, even inside a directory name: "a/b.min.js"
			// gives "js", "lib.v1/readme" gives "v1/readme", and "foo." gives null.
			int extensionIndex = resourcePath.lastIndexOf('.');
			
			// Only if there is a dot and it is not the last character
			if (extensionIndex != -1 && extensionIndex + 1 < resourcePath.length()) {
				extention = resourcePath.substring(extensionIndex + 1);
			}
		}
		
		return extention;
	}
		
	
	/**
	 * Checks run in this order: HTTP method, then resource path, then extension, META-INF and ".."
	 * checks, then lookup. Only a missing resource with send404 false reaches the rest of the
	 * chain.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
				
		// We only allow for GETs and HEADs
		String httpMethod = req.getMethod().toUpperCase();
		
		// Any method other than GET or HEAD gets 501 before the path is examined.
		if (!httpMethod.equalsIgnoreCase("GET") && !httpMethod.equalsIgnoreCase("HEAD")) {
			if (log.isDebugEnabled()) {
				log.debug("Sent 501: Non Implemented for method: " + httpMethod + ", on resource:" + req.getRequestURI() 
						+ ", remote host: " + req.getRemoteHost());
			}
			
			res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
			return;
		}

		String requestURI = req.getRequestURI();
		// Throws ServletException when basePath does not occur in the URI.
		String resourcePath = getResourcePath(requestURI);
		String fileExtention = getFileExtention(resourcePath);
		String mimeType = getMimeTypeFromFileExtention(fileExtention);
		boolean isText = mimeType != null && mimeType.startsWith("text/");
		boolean sendGziped = false;
    	String ae = req.getHeader("accept-encoding");

        // A plain substring match on the header, so any value containing "gzip" selects the
        // compressed form.
        if(enableGzip && isText && ae != null && ae.indexOf("gzip") != -1) {
            sendGziped = true;
        }
        
 
		// Filter the file extentions pattern
		if (fileExtention != null && allowedExtentions.contains(fileExtention.toLowerCase())
				// Don't touch META-INF web resources
				&& resourcePath.indexOf("META-INF") == -1
				// Stay within the classpath root
				&& isInsideClasspathRoot(resourcePath)) {
		
			byte[] resourceData = null;
			
			// Each branch may fill both caches as a side effect.
			if (sendGziped) {
				resourceData = getResourceGziped(resourcePath);
			} else {
				resourceData = getResource(resourcePath);
			}
	
			
			// Null means the classpath has no such resource.
			if (resourceData != null) {
				// Cache in the Browser
				res.setHeader("Cache-Control", cacheControl);
				// Text may be sent gzipped or plain, so caches must keep the two forms apart
				if (enableGzip && isText) {
					res.addHeader("Vary", "Accept-Encoding");
				}
				// Content metadata
				if (mimeType != null) {
					res.setContentType(mimeType);
				}
				
				if (sendGziped) {
					res.addHeader("Content-Encoding", "gzip");
				}
				
				// When gzipped, this is the compressed length, matching the bytes written below.
				res.setContentLength(resourceData.length);
				
				
				// Write to the response
				ServletOutputStream out = response.getOutputStream();

				// If a GET request, send the request body
				if (httpMethod.equalsIgnoreCase("GET")) { 
					if (log.isDebugEnabled()) {
						log.debug("Writing resource to response stream, size: " + resourceData.length);
					}
					
					// A HEAD request gets the same headers and Content-Length but no body.
					out.write(resourceData);
				}
				
				out.flush();
				out.close();
				
			} else {
				// Misses are never cached, so each repeat request reads the classpath again.
				if (this.send404) {
					// Cannot locate the resource
					log.warn("Sending 404: Not found, for method: " + httpMethod + ", on resource:" + req.getRequestURI() 
							+ ", remote host: " + req.getRemoteHost());
		
					res.sendError(HttpServletResponse.SC_NOT_FOUND);
				} else {
					// We don't know how to deal with this request, send it to the next handler
					chain.doFilter(request, response);
				}
			}
		} else{
			// A missing or disallowed extension, a META-INF path, or a ".." segment all end here
			// with 403.
			log.warn("Sending 501: Forbidden for method: " + httpMethod + ", on resource with disallowed extention:" + req.getRequestURI() 
					+ ", remote host: " + req.getRemoteHost());

			res.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}
	
	/**
	 * <code>resourcePath</code> must be a path relative to the classpath root
	 * @param resourcePath
	 * @return
	 * @throws IOException 
	 */
	private byte[] getResource(String resourcePath) throws IOException {
        byte[] resource = null;
        
        // Entries are never removed, so get after containsKey returns the stored array.
        if (enableCache && cache.containsKey(resourcePath)) {
        	resource = cache.get(resourcePath);
        	if (log.isDebugEnabled()) {
    			log.debug("Resource " + resourcePath + " was loaded from the non-GZIPed cache, size: " + resource.length);
    		}
        } else {
        	// Returns null on a miss, and nothing is cached.
        	resource = ClasspathResourceUtils.getResourceBytesOrNull(resourcePath);
        	if (resource == null) {
        		return null;
        	}
        	if (log.isDebugEnabled()) {
    			log.debug("Resource " + resourcePath + " was loaded from the classpath, size: " + resource.length);
    		}

        	if (enableCache) {
        		// A copy is cached, so the array returned to the caller is never the cached one.
        		cache.put(resourcePath, resource.clone());
        		if (log.isDebugEnabled()) {
        			log.debug("Resource " + resourcePath + " was added to (non-GZIPed) cache, size: " + resource.length);
        		}
        	}
        	
        	if (enableGzipCache) {
        		// A plain fetch also fills the gzip cache, even for non-text types that are never
        		// served gzipped.
        		gzipedCache.put(resourcePath, toGzipedBytes(resource.clone()));
        		if (log.isDebugEnabled()) {
        			log.debug("Resource " + resourcePath + " was added to the GZIP cache");
        		}
        	}
        }
        
        
        return resource;
	}
	
	/**
	 * <code>resourcePath</code> must be a path relative to the classpath root
	 * @param resourcePath
	 * @return
	 * @throws IOException 
	 */
	private byte[] getResourceGziped(String resourcePath) throws IOException {
        byte[] resource = null;
        
        if (enableGzipCache && gzipedCache.containsKey(resourcePath)) {
        	resource = gzipedCache.get(resourcePath);
        	if (log.isDebugEnabled()) {
    			log.debug("Resource " + resourcePath + " was loaded from the GZIP cache, size: " + resource.length);
    		}
        } else {
        	// Compresses the cached plain bytes; the result is stored in the gzip cache below when
        	// it is enabled.
        	if (enableCache && cache.containsKey(resourcePath)) {        	
            	resource = toGzipedBytes(cache.get(resourcePath));
        	} else {
        		// We don't have this gzipped/cached resource, recreate and add it to the cache
        		
        		resource = ClasspathResourceUtils.getResourceBytesOrNull(resourcePath);
        		if (resource == null) {
        			return null;
        		}
        		if (log.isDebugEnabled()) {
        			log.debug("Resource " + resourcePath + " was loaded from the classpath, size: " + resource.length);
        		}

        		// Stored before compression because the variable is reassigned to the gzipped
        		// array next.
        		if (enableCache) {
        			// We want to cache a *clone* of the non-gzipped content, because the gzipped one will actually be returned to the outside world
        			cache.put(resourcePath, resource.clone());
        			if (log.isDebugEnabled()) {
            			log.debug("Resource " + resourcePath + " was added to (non-GZIPed) cache, size: " + resource.length);
            		}
        		}

        		resource = toGzipedBytes(resource);
        		if (log.isDebugEnabled()) {
        			log.debug("Resource " + resourcePath + " was GZIPed, size: " + resource.length);
        		}
        	}
        	
        	if (enableGzipCache ) {
        		// No need to clone here as toGzipedBytes creates a new array
        		gzipedCache.put(resourcePath, resource);
        		if (log.isDebugEnabled()) {
        			log.debug("Resource " + resourcePath + " was added to the GZIP cache, size: " + resource.length);
        		}
        	}
        }
        
        
        return resource;
	}
	
	/**
	 * Returns the resource path to give to <code>getResource</code>
	 * @param requestURI
	 * @return
	 * @throws ServletException	If the value of the <code>basePath</code> 
	 * 							init-parameter is incompatible with the filter mapping
	 * @see	#getResource(String)
	 */
	private String getResourcePath(String requestURI) throws ServletException {
		// Get the index of the base path
		int basePathIndex = requestURI.indexOf(basePath);
		
		// The first occurrence of basePath is used and any prefix such as the context path is
		// ignored. For "/app/lib/js/jquery/jquery.js" with "/lib/js", the path becomes
		// "jquery/jquery.js".
		if (basePathIndex == -1) {
			// This should not happen if the filter is correctly configured
			throw new ServletException("The value of the basePath init-parameter is incompatible with the filter mapping");
		}
		
		// The part of the URI after the base path, without a leading slash
		String resPath = requestURI.substring(basePathIndex + basePath.length());
		// Only one leading slash is removed. The match is not segment-aware, so "/lib/jsx/a.js"
		// yields "x/a.js".
		if (resPath.startsWith("/")) {
			resPath = resPath.substring(1);
		}
		
		
		log.info("Resource path: " + resPath);
		
		return resPath;
	}

	/**
	 * Returns <code>false</code> if the given resource path, raw or decoded,
	 * contains a parent directory segment.
	 * @param resourcePath
	 * @return whether the path stays below the classpath root
	 */
	private boolean isInsideClasspathRoot(String resourcePath) {
		String decoded;
		try {
			// A malformed escape makes decode throw, and the request is then refused with 403.
			decoded = URLDecoder.decode(resourcePath, "UTF-8");
		} catch (Exception e) {
			return false;
		}
		// Both the raw and the decoded form are checked. "a/%2e%2e/b.js" passes raw but decodes to
		// "a/../b.js" and is rejected.
		String[] paths = {resourcePath, decoded};
		for (String path : paths) {
			// Backslashes count as separators, so "a\..\b.js" is rejected too.
			for (String segment : path.replace('\\', '/').split("/")) {
				if ("..".equals(segment)) {
					return false;
				}
			}
		}
		return true;
	}
	

	/**
	 * Compress some data using gzip.
	 * (Gzipping is good for text files as an example)
	 *
	 * @param data data to compress.
	 * @return compressed data.
	 */
	private byte[] toGzipedBytes(byte[] data) throws IOException
	{
		byte[] results = null;
		
		// Null input gives null output.
		if (data!=null) {
		
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    GZIPOutputStream out = new GZIPOutputStream(baos);
		    
		    out.write(data, 0, data.length);
		    // finish writes the gzip trailer. Reading baos before this point would give a
		    // truncated stream that clients cannot decompress.
		    out.finish();
		    out.close();
		    
		    // The array is newly created, so callers may store it without copying.
		    results = baos.toByteArray();
		    
		    if (log.isDebugEnabled()) {
				log.debug("Compressed from " + data.length + " to " + results.length + " bytes");
			}
		}
		
		return results;
	}	

	public void init(FilterConfig filterConfig) throws ServletException {
		// cacheControl
        String _cacheControl = filterConfig.getInitParameter("cacheControl");
        if (_cacheControl != null) {
            cacheControl = _cacheControl;
        }
        
        // enableGzip
        String _enableGzip = filterConfig.getInitParameter("enableGzip");
        if (_enableGzip != null) {
            // BooleanUtils accepts values such as "true", "yes" and "on". Anything else, including
            // a misspelling, means false.
            enableGzip = BooleanUtils.toBoolean(_enableGzip);
        }
        
        // enableGzipCache
        String _enableGzipCache = filterConfig.getInitParameter("enableGzipCache");
        if (_enableGzipCache != null) {
            enableGzipCache = BooleanUtils.toBoolean(_enableGzipCache);
        }
        
        // enableCache
        String _enableCache = filterConfig.getInitParameter("enableCache");
        if (_enableCache != null) {
            enableCache = BooleanUtils.toBoolean(_enableCache);
        }
        

		// Are we supposed to send an explicit 404, or let
		// the next filter with this requestURI handle it?
		String _send404 = filterConfig.getInitParameter("send404");
		if (_send404 != null) {
			send404 = BooleanUtils.toBoolean(_send404);
		}
		
		// The base path defaults to /lib/js
		String _basePath = filterConfig.getInitParameter("basePath");
		if (_basePath != null) {
			basePath = _basePath;
		}
		
		// Trim trailing forward slashes
		while (basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.length()-1);
		}
		
		
		// Check the base path
		if (basePath == null || basePath.length() == 0) {
			throw new ServletException("Invalid value for init-param basePath: " + _basePath);
		}


		
		// Space separated list of extentions, e.g. "js css gif png jpg"
        String allowedExt = filterConfig.getInitParameter("allowedExtentions");
        if (allowedExt == null) {
        	allowedExt = "js png jpg gif txt html htm xml xsl xslt svg svgz swf";
        }
        
        // Parse (and canonicalize) the allowed extentions into a String[]
        String [] allowedArray = allowedExt.replaceAll("\\s{2,}", " ").trim().split(" ");
        allowedExtentions = new HashSet<String>();
        
        // Make all extentions "lowercase"
        for (int i = 0; i < allowedArray.length; i++) {
            // Stored lower-cased because doFilter lower-cases the request extension before the
            // lookup.
            allowedExtentions.add(allowedArray[i].toLowerCase());
        }

        log.info("Configured JavascriptDependencyFilter with send404: " + send404 + ", basePath: " + basePath
        		+ ", cacheControl: " + cacheControl 
        		+ ", enableGzip: " + enableGzip + ", enableGzipCache: " + enableGzipCache
        		+ ", enableCache: " + enableCache 
        		+ ", allowedExtentions: " + allowedExt);
	}

	/**
	 * The static caches are not cleared here and outlive this instance.
	 */
	public void destroy() {

	}

}
