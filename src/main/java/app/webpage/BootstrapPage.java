/*
 * Sets up a Bootstrap page layout. It replaces the inherited template with its own markup, then
 * registers the stylesheets and scripts that render turns into tags.
 */
package app.webpage;

public class BootstrapPage extends HtmlPage {

	public BootstrapPage(boolean darkTheme){
		setTemplate("<!DOCTYPE html>"+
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
		"</html>");

		// The theme chooses between two base stylesheet pairs. The custom and widget sheets below
		// are added in both cases.
		if(darkTheme){
			addStylesheet("bootstrap.min3-dark.css");
			addStylesheet("default_dark.css");
		}else{
			addStylesheet("bootstrap.min3.css");
			addStylesheet("default.css");
		}

		addStylesheet("bootstrap.min3.custom.css");
		addStylesheet("widgets.css");
		addStylesheet("font-awesome/css/font-awesome.min.css");

		// Scripts are emitted in the order they are added, so jQuery and its migrate script come
		// before the scripts added after them.
		addScript("jquery.min-3.4.1.js");
		addScript("jquery-migrate-1.2.1.min.js");
		addScript("fastclick.js");
		addScript("general.js");
		addScript("bootstrap.min3.js");
	}
	
}
