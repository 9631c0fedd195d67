package com.nornevik.life.editor.Idea;

/**
 * A "more apps" entry: name, logo url, package name and picture url.
 */
public class IdeaItem {

    private String name;
    private String logo;
    private String packageName;
    private String image;

    public IdeaItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    public String getIcon() {
        return logo;
    }

    /**
     * Never null, since callers compare it with "".
     */
    public String getImageUrl() {
        return image != null ? image : "";
    }

    public String getPackageName() {
        return packageName;
    }
}
