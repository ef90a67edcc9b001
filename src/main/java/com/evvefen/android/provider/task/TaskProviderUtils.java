/*
 * Maps SharedPreferences keys to TaskProvider values, in both directions. getTaskProviderMap links
 * each "use_" boolean key to its provider. getCheckedTaskProviders reads those booleans from the
 * caller's preferences and keeps the providers switched on. getTaskTagPreferenceKey goes the other
 * way, from a provider to the key that holds its tag, folder or category choice. The string
 * constants are the only link between these methods and the preference storage, and no state is
 * kept between calls.
 */
package com.evvefen.android.provider.task;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskProviderUtils {
    /**
     * Keys for boolean "provider enabled" preferences; getCheckedTaskProviders reads only the keys
     * that getTaskProviderMap puts into its map.
     */
    public static final String use_gto_uri = "use_gto";
    public static final String use_dato_gtasks_uri = "use_dato_gtask";
    public static final String use_ssi_gtask_uri = "use_ssi_gtask";
    public static final String use_calengoo_uri = "use_calengoo";
    public static final String use_astrid_uri = "use_astrid";
    public static final String use_got_to_do_uri = "use_got_to_do";
    public static final String use_notepad_uri = "use_notepad";
    public static final String use_notepad_donate_uri = "use_notepad_donate";
    public static final String use_dtggtd_uri = "use_dtggtd";
    public static final String use_task_sync_uri = "use_task_sync";
    public static final String use_ultimate_todo_tab_uri = "use_ultimate_todo_tab";
    public static final String use_ultimate_todo_uri = "use_ultimate_todo";
    public static final String use_pocket_informant_uri = "use_pocket_informant";
    public static final String use_springpad_uri = "use_springpad";
    public static final String use_touchdown_2_tasks_uri = "use_touchdown_2_tasks";
    public static final String use_touchdown_tasks_uri = "use_touchdown_tasks";
    public static final String use_touchdown_tab_tasks_uri = "use_touchdown_tab_tasks";
    public static final String use_due_today_uri = "use_due_today";

    /**
     * Keys returned by getTaskTagPreferenceKey; the ULTIMATE_TODO and TASK_SYNC keys name folders
     * and categories, not tags.
     */
    public static final String gto_tags_uri = "gto_tags";
    public static final String got_to_do_tags_uri = "got_to_do_tags";
    public static final String dato_gtasks_tags_uri = "dato_gtask_tags";
    public static final String ssi_gtask_tags_uri = "ssi_gtask_tags";
    public static final String calengoo_tags_uri = "calengoo_tags";
    public static final String astrid_tags_uri = "astrid_tags";
    public static final String due_today_tags_uri = "due_today_tags";
    public static final String touchdown_tasks_tags_uri = "touchdown_tasks_tags";
    public static final String touchdown_tab_tasks_tags_uri = "touchdown_tasks_tab_tags";
    public static final String touchdown_2_tasks_tags_uri = "touchdown_tasks_2_tags";
    public static final String pocket_informant_tags_uri = "pocket_informant_tags";
    public static final String springpad_tags_uri = "springpad_tags";
    public static final String ultimate_todo_folders_uri = "ultimate_todo_folders";
    public static final String ultimate_todo_tab_folders_uri = "ultimate_todo_tab_folders";
    public static final String task_sync_categories_uri = "task_sync_categories";
    public static final String notepad_donate_tags_uri = "notepad_donate_tags";
    public static final String notepad_tags_uri = "notepad_tags";
    public static final String dtggtd_tags_uri = "dtggtd_tags";

    /**
     * Builds a fresh map on each call and keeps each provider whose key is stored as true. Order
     * follows HashMap iteration, not declaration order, so callers must not rely on it. Example:
     * prefs {use_gto=true, use_astrid=false} gives [GTO]; empty prefs give an empty list.
     */
    public static List<TaskProvider> getCheckedTaskProviders(SharedPreferences prefs) {
        Map<String, TaskProvider> taskProviderMap = getTaskProviderMap();
        List<TaskProvider> result = new ArrayList<TaskProvider>();
        for (Map.Entry<String, TaskProvider> uri: taskProviderMap.entrySet()) {
            // A key that was never written defaults to false, so a provider is left out until its
            // preference has been saved as true.
            if (prefs.getBoolean(uri.getKey(), false)) {
                result.add(uri.getValue());
            }
        }
        return result;
    }

    /**
     * Returns a new anonymous HashMap subclass with 17 entries on every call, so a caller may
     * change its copy without affecting later calls. Keys and values are each distinct, so a
     * provider can appear at most once in getCheckedTaskProviders.
     */
    public static Map<String, TaskProvider> getTaskProviderMap() {
        return new HashMap<String, TaskProvider>() {{
            put(use_got_to_do_uri, TaskProvider.GOT_TO_DO);
            put(use_gto_uri, TaskProvider.GTO);
            put(use_astrid_uri, TaskProvider.ASTRID);
            put(use_ssi_gtask_uri, TaskProvider.SSI_GTASK);
            put(use_dato_gtasks_uri, TaskProvider.DATO_GTASK);
            put(use_touchdown_tasks_uri, TaskProvider.TOUCHDOWN);
            put(use_touchdown_2_tasks_uri, TaskProvider.TOUCHDOWN_2);
            put(use_touchdown_tab_tasks_uri, TaskProvider.TOUCHDOWN_TAB);
            put(use_calengoo_uri, TaskProvider.CALENGOO);
            put(use_due_today_uri, TaskProvider.DUE_TODAY);
            put(use_pocket_informant_uri, TaskProvider.POCKET_INFORMANT);
            put(use_ultimate_todo_uri, TaskProvider.ULTIMATE_TODO);
            put(use_ultimate_todo_tab_uri, TaskProvider.ULTIMATE_TODO_TAB);
            put(use_task_sync_uri, TaskProvider.TASK_SYNC);
            put(use_dtggtd_uri, TaskProvider.DTG_GTD);
            put(use_notepad_uri, TaskProvider.NOTEPAD);
            put(use_notepad_donate_uri, TaskProvider.NOTEPAD_DONATE);
        }};
    }

    /**
     * Returns null for any TaskProvider constant without a case here. A null argument throws
     * NullPointerException, because Java switches on the enum's ordinal.
     */
    public static String getTaskTagPreferenceKey(TaskProvider task) {
        String uri = null;
        switch (task) {
            case GTO:
                uri = gto_tags_uri;
                break;
            case GOT_TO_DO:
                uri = got_to_do_tags_uri;
                break;
            case DATO_GTASK:
                uri = dato_gtasks_tags_uri;
                break;
            case SSI_GTASK:
                uri = ssi_gtask_tags_uri;
                break;
            case CALENGOO:
                uri = calengoo_tags_uri;
                break;
            case ASTRID:
                uri = astrid_tags_uri;
                break;
            case DUE_TODAY:
                uri = due_today_tags_uri;
                break;
            case TOUCHDOWN:
                uri = touchdown_tasks_tags_uri;
                break;
            case TOUCHDOWN_2:
                uri = touchdown_2_tasks_tags_uri;
                break;
            case TOUCHDOWN_TAB:
                uri = touchdown_tab_tasks_tags_uri;
                break;
            case POCKET_INFORMANT:
                uri = pocket_informant_tags_uri;
                break;
            case ULTIMATE_TODO:
                uri = ultimate_todo_folders_uri;
                break;
            case ULTIMATE_TODO_TAB:
                uri = ultimate_todo_tab_folders_uri;
                break;
            case TASK_SYNC:
                uri = task_sync_categories_uri;
                break;
            case DTG_GTD:
                uri = dtggtd_tags_uri;
                break;
            case NOTEPAD_DONATE:
                uri = notepad_donate_tags_uri;
                break;
            case NOTEPAD:
                uri = notepad_tags_uri;
                break;
        }
        // Stays null when no case matched, so callers must handle a null key.
        return uri;
    }
}
