/*
 * A CacheContent whose payload lives in a file at cacheFile instead of in memory. setContent
 * writes the String to the file and records its byte length, getContent reads the file again on
 * every call, and clear deletes it. The inherited content field stays unset, so serializing an
 * instance stores only the path and metadata. I/O failures are logged and swallowed, and a failed
 * read returns null.
 */
package projects.common.cache.support;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import projects.common.cache.CacheContent;

public class FileCacheContent extends CacheContent {
	private static final Log log = LogFactory.getLog(FileCacheContent.class);
	private String cacheFile;

	public FileCacheContent(String cacheFile) {
		super();
		this.cacheFile = cacheFile;
	}
	
	@Override
	public String getContent(){
		return getFileContent();
	}

	@Override
	public void setContent(Object content){
		// The payload must be a String; because writeFileContent swallows errors, length is
		// recorded even when the write failed.
		writeFileContent((String)content);
		length = ((String)content).getBytes().length;
	}

	/**
	 * @return the cache file path
	 */
	private String getCacheFile() {
		return cacheFile;
	}
	
	public void clear(){
		try{
			File cacheFile = new File(getCacheFile());
			// The boolean result of delete is ignored, so a file that could not be deleted goes
			// unreported.
			cacheFile.delete();
		}catch(Exception e){
			e.printStackTrace();
			log.error("load cache content.key="+key+",cacheFile="+getCacheFile()+",error="+e.getMessage());
		}
	}
	
	private String getFileContent(){
		log.debug("load cache content.key="+key+",cacheFile="+getCacheFile());
		try{
			return FileUtils.readFileToString(new File(getCacheFile()));
		}catch(Exception e){
			e.printStackTrace();
			log.error("load cache content.key="+key+",cacheFile="+getCacheFile()+",error="+e.getMessage());
		}
		return null;
	}
	private void writeFileContent(String content){
		log.debug("write cache content.key="+key+",cacheFile="+getCacheFile());
		try{
			FileUtils.writeStringToFile(new File(getCacheFile()),content);
		}catch(Exception e){
			e.printStackTrace();
			log.error("write cache content.key="+key+",cacheFile="+getCacheFile()+",error="+e.getMessage());
		}
	}
	
}
