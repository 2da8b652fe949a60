/*
 * Renders a web page from an HtmlPage template: a script and a stylesheet can first be added to
 * the source page, then render fills its brace-delimited placeholders with the asset root and this
 * builder's fields.
 */
package app.htmlpage;

import app.webpage.HtmlPage;

public class HtmlPageBuilder {

    public HtmlPage source;
    public String author;
    public String description;
    public String title;
    public String content;
    /**
     * Defaults to empty, so render works even if setInlineJavascript is never called.
     */
    public String inlineJavascript = "";

    public HtmlPageBuilder(HtmlPage source, String title, String author, String description, String content) {
        this.source = source;
        this.author = author;
        this.description = description;
        this.title = title;
        this.content = content;
    }

    /**
     * Hands the string to the source page's addScript; setBaseName likewise uses addStylesheet.
     */
    public void setBaseContent(String baseContent) {
        this.source.addScript(baseContent);
    }

    public void setBaseName(String baseName) {
        this.source.addStylesheet(baseName);
    }

    /**
     * String.replace swaps every literal occurrence and rejects a null replacement, so no field
     * may be null; content goes in last, so placeholder text inside it is left as is.
     */
    public String render() {
        return this.source.render()
                .replace("{BASE_ROOT}", "file:///android_asset")
                .replace("{PAGE_TITLE}", this.title)
                .replace("{PAGE_AUTHOR}", this.author)
                .replace("{PAGE_DESCRIPTION}", this.description)
                .replace("{PAGE_INLINE_JAVASCRIPT}", this.inlineJavascript)
                .replace("{PAGE_CONTENT}", this.content);
    }

    public void setInlineJavascript(String inlineJavascript) {
        this.inlineJavascript = inlineJavascript;
    }
}
