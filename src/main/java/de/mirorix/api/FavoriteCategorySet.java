package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The favorite categories: the predefined lists plus the user's custom lists, whose names are kept
 * (in creation order) in the shared preferences "preferences_favorite_categories".
 */
class FavoriteCategorySet
{
    private static final String KEY_CUSTOM = "custom_categories";

    private final SharedPreferences mPreferences;
    private final List<String>      mCustomCategories;

    FavoriteCategorySet()
    {
        this.mPreferences = MyApplication.getAppContext().getSharedPreferences("preferences_favorite_categories", Context.MODE_PRIVATE);
        List<String> stored = new Gson().fromJson(this.mPreferences.getString(KEY_CUSTOM, "[]"), new TypeToken<List<String>>()
        {
        }.getType());
        this.mCustomCategories = stored != null ? stored : new ArrayList<String>();
    }

    /**
     * The lists an object can be kept in: the memo categories, then recently viewed and own content.
     */
    public List<FavoriteCategory> getFavoriteCategories()
    {
        List<FavoriteCategory> categories = new ArrayList<FavoriteCategory>(getMemoCategories());
        categories.add(FavoriteCategory.RECENT);
        categories.add(FavoriteCategory.MYCONTENT);
        return categories;
    }

    /**
     * The favorite categories plus the parts of own content (tracks, tours, comments, conditions).
     */
    public List<FavoriteCategory> getAllCategories()
    {
        List<FavoriteCategory> categories = getFavoriteCategories();
        categories.addAll(Arrays.asList(FavoriteCategory.MYTRACKS, FavoriteCategory.MYTOURS, FavoriteCategory.MYCOMMENTS, FavoriteCategory.MYCONDITIONS));
        return categories;
    }

    /**
     * The memo list, to do, done and the custom lists; together they form what counts as memos.
     */
    public Collection<FavoriteCategory> getMemoCategories()
    {
        List<FavoriteCategory> categories = new ArrayList<FavoriteCategory>(Arrays.asList(FavoriteCategory.MEMOS, FavoriteCategory.TODO, FavoriteCategory.DONE));
        for (String name : this.mCustomCategories)
        {
            categories.add(new FavoriteCategory(name));
        }
        return categories;
    }

    public boolean hasCustomCategory()
    {
        return !this.mCustomCategories.isEmpty();
    }

    /**
     * True if a category has this identifier (or one with the same file name) or this friendly name.
     */
    public boolean containsCategory(String name)
    {
        FavoriteCategory wanted = new FavoriteCategory(name);
        for (FavoriteCategory category : getAllCategories())
        {
            if (category.equals(wanted) || category.getFriendlyName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    public boolean containsCustomCategory(String name)
    {
        return this.mCustomCategories.contains(name);
    }

    public boolean addNewCustomCategory(String name)
    {
        if (!FavoriteCategory.isCustomCategory(name) || containsCategory(name))
        {
            return false;
        }
        this.mCustomCategories.add(name);
        store();
        return true;
    }

    public boolean removeCustomCategory(String name)
    {
        if (this.mCustomCategories.remove(name))
        {
            store();
            return true;
        }
        return false;
    }

    private void store()
    {
        this.mPreferences.edit().putString(KEY_CUSTOM, new Gson().toJson(this.mCustomCategories)).commit();
    }
}
