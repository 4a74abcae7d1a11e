// Stand-in for the native engine core's event (gomobile-bound "worker" library).
package worker;

/**
 * Commands: "launch" (context, its id in tag), "finish" (context id in tag), "fatalError" (stage in
 * name, message in tag), "updateError" (repo in name, message in tag), "gray" (version in tag),
 * "resIndex" (repo in name, stage count in tag).
 */
public final class Event {
    private final String command, module, name, path, tag;
    private final Context context;

    Event(String command, String module, String name, String path, String tag, Context context) {
        this.command = command;
        this.module = module;
        this.name = name;
        this.path = path;
        this.tag = tag;
        this.context = context;
    }

    public String getCommand() {
        return command;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public Context getContext() {
        return context;
    }
}
