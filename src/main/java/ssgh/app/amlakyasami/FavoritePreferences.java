/*
 * Stores the ids of the user's favourite posts as one JSON array string under a single key in a
 * private SharedPreferences file. Each method reads the whole list through getPost and writes it
 * back whole through savePost, so every change is a read-modify-write of the full array. getPost
 * returns null until something has been saved, and each method here that calls it checks for that.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoritePreferences {

    public static final String PREFS_NAME = "AY_Dta";
    public static final String POSTS = "favorite_post";

    public FavoritePreferences() {
        super();
    }
    //this will save the array list to preference
    public void savePost(Context context, List<String> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(POSTS, jsonFavorites);

        editor.commit();
    }

    //it will add a post id to list and save the list to preference
    public void addPost(Context context, String post_id) {
        List<String> favorites = getPost(context);
        if (favorites == null)
            favorites = new ArrayList<String>();
        favorites.add(post_id);
        savePost(context, favorites);
    }

    //search if post_id is already in list or not
    public boolean searchPost(Context context, String post_id) {
        List<String> favorites = getPost(context);
        if (favorites == null)
            return false;

        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).equals(post_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first matching entry and saves only when a match is found. Returns whether
     * anything was removed.
     */
    public boolean removePost(Context context, String post_id) {
        List<String> favorites = getPost(context);
        if (favorites == null)
            return false;

        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).equals(post_id)) {
                favorites.remove(i);
                savePost(context, favorites);
                return true;
            }
        }
        return false;
    }



    /**
     * Saves an empty array instead of deleting the key, so getPost afterwards returns an empty
     * list rather than null.
     */
    public void clearPost(Context context) {
        savePost(context,new ArrayList<String>());
    }


    /**
     * Returns 0 both when nothing was ever saved and when the saved list is empty.
     */
    public int getSize(Context context){
        ArrayList<String> favorites = getPost(context);
        return (favorites!=null) ? favorites.size() : 0 ;
    }
    //get the list of saved post_id
    public ArrayList<String> getPost(Context context) {
        SharedPreferences settings;
        List<String> favorites;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A missing key means nothing was ever saved, so callers get null instead of an empty
        // list.
        if (settings.contains(POSTS)) {
            String jsonFavorites = settings.getString(POSTS, null);
            Gson gson = new Gson();
            ArrayList<String> favoriteItems = gson.fromJson(jsonFavorites,
                    ArrayList.class);

            // Copies the Gson result into a fresh list before returning it.
            favorites = new ArrayList<String>(favoriteItems);
        } else
            return null;

        return (ArrayList<String>) favorites;
    }


}
