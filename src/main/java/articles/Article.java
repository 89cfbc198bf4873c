package articles;

/**
 * One search result: its title, first image and first description line.
 */
public class Article {
    public final String title;
    public final String image;
    public final String description;

    public Article(String category, String title, int id, String image, String description) {
        this.title = title;
        this.image = image;
        this.description = description;
    }
}
