package core;

/**
 * One recent search query of the AZ message box (stored by PrefManager).
 */
public class RecentQueryVo {

    /**
     * All fields start as "", so PrefManager's equals calls on id and query meet null only if a
     * setter was given null.
     */
    private String id = "";

    private String query = "";

    private String reserved1 = "";

    private String reserved2 = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }
}
