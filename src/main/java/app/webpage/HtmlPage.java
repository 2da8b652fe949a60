/*
 * Holds an HTML template with brace placeholders, plus lists of stylesheet and script file names.
 * render replaces {PAGE_JAVASCRIPT} and {PAGE_CSS} with tags whose paths start with
 * {BASE_ROOT}/js/ and {BASE_ROOT}/css/. All other placeholders, including {BASE_ROOT}, stay in the
 * returned string.
 */
package app.webpage;

import java.util.ArrayList;

abstract public class HtmlPage {

	public ArrayList stylesheets = new ArrayList();
	public ArrayList scripts = new ArrayList();

	/**
	 * Default markup. Subclasses can swap it out through setTemplate.
	 */
	public String template = "<!DOCTYPE html>"+
	"<html lang=\"en\">"+
	"<head>"+
	"<meta charset=\"utf-8\">"+
	"<title>{PAGE_TITLE}</title>"+
	"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"+
	"<meta name=\"description\" content=\"{PAGE_DESCRIPTION}\">"+
	"<meta name=\"author\" content=\"{PAGE_AUTHOR}\">"+
	"{PAGE_CSS}"+
	"<script type=\"text/javascript\">"+
	"\t{PAGE_INLINE_JAVASCRIPT}"+
	"</script>"+
	"</head>"+

	"<body>"+
	"\t<div class=\"container\">"+
	"\t\t{PAGE_CONTENT}"+
	"\t</div>"+
	"\t{PAGE_JAVASCRIPT}"+
	"</body>"+
	"</html>";

	
	
	
	public void addScript(String src){
		this.scripts.add(src);
	}
	
	public void addStylesheet(String src){
		this.stylesheets.add(src);
	}
	
	
	/**
	 * The two insert steps fill different placeholders, so the order they run in does not change
	 * the result.
	 */
	public String render(){
		return insertStyles(insertScripts(template));
	}
	
	
	public final String insertScripts(String template){
		
		String newScripts= ""; 
		
		for(int i = 0; i < this.scripts.size(); i++){
			newScripts += "<script type=\"text/javascript\" src=\"{BASE_ROOT}/js/"+this.scripts.get(i)+"\"></script>";
		}
		
		// String.replace fills every occurrence. With no scripts, the placeholder becomes an empty
		// string.
		return template.replace("{PAGE_JAVASCRIPT}", newScripts);
	}
	
	public final String insertStyles(String template){
		
		String newStyles= ""; 
		
		for(int i = 0; i < this.stylesheets.size(); i++){
			// Each stylesheet name becomes one link tag, in the order it was added.
			newStyles += "<link href=\"{BASE_ROOT}/css/"+this.stylesheets.get(i)+"\" rel=\"stylesheet\">";
		}
		
		return template.replace("{PAGE_CSS}", newStyles);
	}
	
	
	public void setTemplate(String html){
		this.template = html;
	}
	
}
