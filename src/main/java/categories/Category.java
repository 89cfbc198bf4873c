package categories;

/**
 * One category of another package: its name and image.
 */
public class Category {
    public final String name;
    public final String image;

    public Category(String name, String image) {
        this.name = name;
        this.image = image;
    }
}
