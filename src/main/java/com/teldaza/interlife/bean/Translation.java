/*
 * Holds a set of text fields together with a Language value: name, obtain, title, Chinese,
 * background, quote, description, property and type alias. It implements Serializable because
 * LessonCheckPoint parcels it with writeSerializable. Every field must therefore stay
 * serializable; all ten are Strings.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;

public class Translation implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable after compatible changes; changing it makes
     * data written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String Language;
    private String Name;
    private String Obtain;
    private String Title;
    private String Chinese;
    private String Background;
    private String Quote;
    private String Description;
    private String Property;
    /**
     * Any new field must also be serializable or transient, or LessonCheckPoint's
     * writeSerializable call fails at run time.
     */
    private String TypeAlias;
    

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getObtain() {
        return Obtain;
    }

    public void setObtain(String obtain) {
        Obtain = obtain;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getChinese() {
        return Chinese;
    }

    public void setChinese(String chinese) {
        Chinese = chinese;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    public String getQuote() {
        return Quote;
    }

    public void setQuote(String quote) {
        Quote = quote;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getProperty() {
        return Property;
    }

    public void setProperty(String property) {
        Property = property;
    }

	public String getTypeAlias() {
		return TypeAlias;
	}

	public void setTypeAlias(String typeAlias) {
		TypeAlias = typeAlias;
	}

}
