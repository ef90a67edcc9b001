/*
 * Describes each supported external task source as an enum constant holding fixed settings: a
 * numeric id, the content URI for task queries and for a single task, the task column projection,
 * two MIME strings, the source's package name, list and edit activity class names, the URI and
 * projection for its lists or tags, and a boolean flag. All fields are final and set once by the
 * constructor, and each getter returns its stored value unchanged. Task builds its click intent
 * from getPackageName() plus getListClass(), Task parcels store ordinal(), and
 * TaskProviderServiceFactory switches on these constants to pick a service.
 */
package com.evvefen.android.provider.task;

public enum TaskProvider {

    /**
     * Arguments follow the constructor order: id, provider URI, single-task URI, task projection,
     * the two MIME strings, package, list class, edit class, tag URI, tag projection, flag. Here
     * the edit class is a full class name while the list class is a leading-dot suffix, and both
     * URIs are the same string.
     */
    ASTRID(0, "content://com.timsu.astrid.tasksprovider/tasks", "content://com.timsu.astrid.tasksprovider/tasks",
            new String[]{"name", "importance_color", "importance", "preferredDueDate", "definiteDueDate", "id", "tags_id"},
            "vnd.android.cursor.item/task", "vnd.android.cursor.item/task",
            "com.timsu.astrid", ".activities.TaskList", "com.todoroo.astrid.activity.TaskEditActivity",
            "content://com.timsu.astrid.tasksprovider/tags", new String[]{"id", "name"}, true),
    
    SSI_GTASK(1, "content://com.ssi.gtasksbeta.task/task", "content://com.ssi.gtasksbeta.task/task",
            new String[]{"title", "due", "_id", "pid", "indent"},
            "vnd.android.cursor.item/task", "vnd.android.cursor.item/vnd.ssi.gtasksbeta.task",
            "com.ssi.gtasksbeta", ".ListsActivity", ".view.TaskEditor",
            "content://com.ssi.gtasksbeta.list/list", new String[]{"_id", "name"}, false),
    
    /**
     * The single-task URI differs from the provider URI here, whereas the entries before it repeat
     * one URI for both.
     */
    DATO_GTASK(2, "content://org.dayup.gtask.data/tasks", "content://org.dayup.gtask.data/tasks/task_id",
            new String[]{"TITLE", "DUEDATE", "COMPLETED", "ID", "INDENT"},
            "vnd.android.cursor.item/task", "vnd.android.cursor.item/dayup.gtask.task",
            "org.dayup.gtask", ".GoogleTaskActivity", ".GoogleTaskActivity",
            "content://org.dayup.gtask.data/tasklist", new String[]{"ID", "NAME"}, false),

    /**
     * Both MIME strings are empty. The entries with ids 3, 14 and 15 hold the same values except
     * id and package name, and their tag URI is the task URI itself, read with the projection
     * name, id.
     */
    TOUCHDOWN(3, "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks",
            new String[]{"name", "importance_color", "preferred_due_date", "identifier", "tags_id"},
            "", "",
            "com.nitrodesk.nitroid", ".ViewTasks", ".ViewTasks",
            "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", new String[]{"name", "id"}, true),

    GOT_TO_DO(4, "content://com.slamjibe.android.gottodo.provider/tasks/", "content://com.slamjibe.android.gottodo/task/",
            new String[]{"id", "name", "importance_color", "identifier", "preferredDueDate", "definiteDueDate", "importance", "tags_id"},
            "", "",
            "com.slamjibe.android.gottodo", ".TaskSubSetActivity", ".SummaryActivity",
            "content://com.slamjibe.android.gottodo.provider/folders/", new String[]{"id", "name"}, true),

    GTO(5, "content://com.tinjasoft.tasks.taskprovider", "content://com.tinjasoft.tasks.taskprovider/task/task_id",
            new String[]{"_id", "name", "completed", "task_date", "parent_task_id", "indent", "reminder"},
            "vnd.android.cursor.item/task", "vnd.android.cursor.dir/vnd.tinjasoft.tasks",
            "com.tinjasoft.tasks", ".DashboardActivity", ".DashboardActivity",
            "content://com.tinjasoft.tasks.taskprovider/lists/", new String[]{"_id", "name"}, false),

    CALENGOO(6, "content://com.calengoo.android.tasksprovider/tasks", "content://com.calengoo.android.tasksprovider/tasks",
            new String[]{"_id", "completed", "title", "notes", "dueDate", "tasklist_id", "tasklist_name", "indent", "parent_id"},
            "", "",
            "com.calengoo.android", ".controller.MainActivityFinal", ".controller.MainActivityFinal",
            "content://com.calengoo.android.tasksprovider/tasklists", new String[]{"_id", "name"}, false),

    DUE_TODAY(7, "content://com.lakeridge.DueToday.tasklist/tasks", "content://com.lakeridge.DueToday.tasklist/task",
            new String[]{"_id", "name", "start_date_and_time", "due_date_and_time", "priority", "list_id", "tasklist_id", "importance_color"},
            "vnd.android.cursor.item/task", "",
            "com.lakeridge.DueToday", ".TaskList", ".TaskList",
            "content://com.lakeridge.DueToday.tasklist/tasks_lists", new String[]{"_id", "name"}, true),

    /**
     * Apart from id and package, this entry repeats the provider URI, projection and tag settings
     * of id 7, with a single-task URI whose authority lacks the .tasklist part; it shares its
     * package and activity names with id 6. TaskProviderServiceFactory has no case for it and
     * returns null.
     */
    SPRINGPAD(8, "content://com.lakeridge.DueToday.tasklist/tasks", "content://com.lakeridge.DueToday/task",
            new String[]{"_id", "name", "start_date_and_time", "due_date_and_time", "priority", "list_id", "tasklist_id", "importance_color"},
            "vnd.android.cursor.item/task", "",
            "com.calengoo.android", ".controller.MainActivityFinal", ".controller.MainActivityFinal",
            "content://com.lakeridge.DueToday.tasklist/tasks_lists", new String[]{"_id", "name"}, true),

    /**
     * The edit class is given in full while the list class is a leading-dot suffix.
     */
    POCKET_INFORMANT(9, "content://net.webis.pocketinformant.provider.database/tasks", "content://net.webis.pocketinformant.provider.database/tasks",
            new String[]{"task_id", "subject", "date_start", "date_end", "importance", "categories", "color", "parent_id", "date_start_time"},
            "vnd.android.cursor.item/task", "",
            "net.webis.pocketinformant", ".MainActivity", "net.webis.pocketinformant.MainActivity",
            "content://net.webis.pocketinformant.provider.database/categories", new String[]{"category_id", "name"}, true),

    /**
     * Every value except the id equals the id 0 entry, and the factory builds the same service
     * class for both.
     */
    ASTRID_3(10, "content://com.timsu.astrid.tasksprovider/tasks", "content://com.timsu.astrid.tasksprovider/tasks",
            new String[]{"name", "importance_color", "importance", "preferredDueDate", "definiteDueDate", "id", "tags_id"},
            "vnd.android.cursor.item/task", "vnd.android.cursor.item/task",
            "com.timsu.astrid", ".activities.TaskList", "com.todoroo.astrid.activity.TaskEditActivity",
            "content://com.timsu.astrid.tasksprovider/tags", new String[]{"id", "name"}, true),

    ULTIMATE_TODO(11, "content://com.customsolutions.android.utl.androidagendaprovider", "content://com.customsolutions.android.utl.androidagendaprovider/tasks",
            new String[]{"_id", "title", "completed", "due_date", "folder_id", "parent_id", "subtask_level", "color"},
            "vnd.android.cursor.item/vnd.customsolutions.tasks", "vnd.android.cursor.dir/vnd.customsolutions.tasks",
            "com.customsolutions.android.utl", ".TaskList", ".EditTask",
            "content://com.customsolutions.android.utl.androidagendaprovider/folders", new String[]{"_id", "title"}, true),

    /**
     * List and edit class are empty, so Task.getOnClickIntent uses the bare package name as the
     * activity class; the tag projection has a single column.
     */
    TASK_SYNC(12, "content://de.cranktheory.android.tasks.provider/tasks", "content://de.cranktheory.android.tasks.provider/tasks",
            new String[]{"Subject", "Importance", "StartDate", "DueDate", "_id", "Categories", "Body"},
            "", "",
            "de.cranktheory.android.tasks", "", "",
            "content://de.cranktheory.android.tasks.provider/categories", new String[]{"name"}, true),

    /**
     * Both projections are null, so getProjection() and getTagProjection() return null for this
     * entry alone, and callers reading them must allow for that.
     */
    DTG_GTD(13, "content://dgt.gtd.plugin.pure.dataprovider/tasks", "content://dgt.gtd.plugin.pure.dataprovider/task",
            null,
            "", "",
            "com.dg.gtd.android.lite", "", "",
            "content://dgt.gtd.plugin.pure.dataprovider/tasks_classif", null, true),

    TOUCHDOWN_2(14, "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks",
            new String[]{"name", "importance_color", "preferred_due_date", "identifier", "tags_id"},
            "", "",
            "com.nitrodesk.droid20.nitroid", ".ViewTasks", ".ViewTasks",
            "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", new String[]{"name", "id"}, true),

    TOUCHDOWN_TAB(15, "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks",
            new String[]{"name", "importance_color", "preferred_due_date", "identifier", "tags_id"},
            "", "",
            "com.nitrodesk.honey.nitroid", ".ViewTasks", ".ViewTasks",
            "content://com.nitrodesk.dataproviders.TouchDownExt/alltasks", new String[]{"name", "id"}, true),

    /**
     * Same shape as id 11, with every URI authority and the package carrying an extra _tab
     * segment.
     */
    ULTIMATE_TODO_TAB(16, "content://com.customsolutions.android.utl_tab.androidagendaprovider", "content://com.customsolutions.android.utl_tab.androidagendaprovider/tasks",
            new String[]{"_id", "title", "completed", "due_date", "folder_id", "parent_id", "subtask_level", "color"},
            "vnd.android.cursor.item/vnd.customsolutions.tasks", "vnd.android.cursor.dir/vnd.customsolutions.tasks",
            "com.customsolutions.android.utl_tab", ".TaskList", ".EditTask",
            "content://com.customsolutions.android.utl_tab.androidagendaprovider/folders", new String[]{"_id", "title"}, true),

    /**
     * Ids 17 and 18 differ only in URI authority and package, and the factory gives both one
     * service class; each passes the same MIME string for both MIME arguments.
     */
    NOTEPAD(17, "content://com.nononsenseapps.NotePad/visiblenotes", "content://com.nononsenseapps.NotePad/visiblenotes",
            new String[]{"_id", "title", "note", "list", "duedate", "gtaskstatus"},
            "vnd.android.cursor.item/vnd.nononsenseapps.note", "vnd.android.cursor.item/vnd.nononsenseapps.note",
            "com.nononsenseapps.notepad", "", "",
            "content://com.nononsenseapps.NotePad/visiblelists", new String[]{"_id", "title"}, true),

    NOTEPAD_DONATE(18, "content://com.nononsenseapps.donate.NotePad/visiblenotes", "content://com.nononsenseapps.donate.NotePad/visiblenotes",
            new String[]{"_id", "title", "note", "list", "duedate", "gtaskstatus"},
            "vnd.android.cursor.item/vnd.nononsenseapps.note", "vnd.android.cursor.item/vnd.nononsenseapps.note",
            "com.nononsenseapps.notepad_donate", "", "",
            "content://com.nononsenseapps.donate.NotePad/visiblelists", new String[]{"_id", "title"}, true);

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes the
     * projection for every later user of this constant; null for id 13.
     */
    public String[] getProjection(){
        return projection;
    }

    /**
     * Enum constructors run once per constant when the class loads. providerId is stored apart
     * from ordinal(): in every entry it matches the declaration position, 0 to 18, but Task writes
     * ordinal() into parcels and reads it back through values()[index], and flattenToString writes
     * name(), so reordering or renaming constants changes those encodings while providerId stays
     * put.
     */
    TaskProvider(int id, String providerUri, String tasksUri, String[] projection, String mimeData, String mimeType,
                 String pkgName, String listClass, String editClass, String tagUri, String[] tagProjection, boolean noListTasks) {

        this.providerId = id;
        this.providerUri = providerUri;
        this.taskUri = tasksUri;
        this.projection = projection;
        this.mimeData = mimeData;
        this.mimeType = mimeType;
        this.packageName = pkgName;
        this.listClass = listClass;
        this.editClass = editClass;
        this.tagUri = tagUri;
        this.tagProjection = tagProjection;
        this.noListTasks = noListTasks;
    }

    private final String providerUri;
    private final int providerId;
    private final String[] projection;
    private final String mimeData;
    private final String mimeType;
    private final String packageName;
    private final String listClass;
    private final String editClass;
    private final String tagUri;
    private final String[] tagProjection;
    private final String taskUri;
    private final boolean noListTasks;


    public String getMimeData() {
        return mimeData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Task.getOnClickIntent appends this to the package name: package a.b with list class .X gives
     * the component a.b.X, and an empty list class gives a.b.
     */
    public String getListClass() {
        return listClass;
    }

    /**
     * Values take two forms, a leading-dot suffix or a full class name, depending on the entry.
     */
    public String getEditClass() {
        return editClass;
    }

    public String getProviderUri() {
        return providerUri;
    }

    public int getProviderId() {
        return providerId;
    }

    /**
     * Single-task URI; in many entries it is the same string as getProviderUri().
     */
    public String getTaskUri() {
        return taskUri;
    }

    public String getTagUri() {
        return tagUri;
    }

    public String[] getTagProjection() {
        return tagProjection;
    }

    /**
     * False only for ids 1, 2, 5 and 6; true for every other entry.
     */
    public boolean noListTasks() {
        return noListTasks;
    }
}
