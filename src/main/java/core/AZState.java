package core;

import com.elnolio.az.network.vo.ContentsRsVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the AZ message box: whether its screen runs, the controller of that
 * screen, the companies (chat rooms) and the messages of the open company as the server last sent
 * them, and the fragment that wants to hear when they change. All of it is dropped when the screen
 * closes (setRunning(false)).
 */
public class AZState {

    /** One company (chat room) of the notice board. */
    public static class Company {
        public String id = "";
        public String name = "";
        public int count = 0;
        public String lastMessage = "";
        public String lastTime = "";
    }

    public interface Listener {
        void onUpdated();
    }

    /**
     * This is volatile because it is read from threads other than the one that sets it.
     */
    private static volatile boolean running = false;
    private static AZController controller;
    private static Listener listener;

    /**
     * The lists are final and only cleared in place, so references held by adapters stay valid.
     */
    public static final List<Company> companies = new ArrayList<Company>();
    public static final List<ContentsRsVo> contents = new ArrayList<ContentsRsVo>();
    public static String currentCompanyId = "";
    public static String currentCompanyName = "";

    public static boolean isRunning() {
        return running;
    }

    /**
     * Only false resets the state. True keeps whatever the last session left.
     */
    public static void setRunning(boolean value) {
        running = value;
        if (!value) {
            controller = null;
            listener = null;
            companies.clear();
            contents.clear();
            currentCompanyId = "";
            currentCompanyName = "";
        }
    }

    public static AZController getController() {
        return controller;
    }

    public static void setController(AZController value) {
        controller = value;
    }

    public static Listener getListener() {
        return listener;
    }

    /**
     * There is one listener at a time; the most recently resumed screen replaces the previous one.
     */
    public static void setListener(Listener value) {
        listener = value;
    }
}
