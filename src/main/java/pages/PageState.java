package pages;

/**
 * The page counter of the paged lists; MainActivity resets it to 1 when it is destroyed.
 */
public class PageState {
    public static int currentPage = 1;
}
