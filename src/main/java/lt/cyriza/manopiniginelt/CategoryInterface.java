/*
 * Callbacks a category list's host implements: opening, repositioning and type lookup by id.
 */
package lt.cyriza.manopiniginelt;

public interface CategoryInterface {
     void openCategory(int id);
     void updateCategoryPosition(int categoryId, int position);
     int getCategoryType(int id);
}
