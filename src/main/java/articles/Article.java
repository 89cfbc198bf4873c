package articles;

/**
 * One search result: its id, title, first image and first description line.
 */
public class Article {
    public final String category;
    public final String title;
    public final int id;
    public final String image;
    public final String description;

    public Article(String category, String title, int id, String image, String description) {
        this.category = category;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
    }
}
