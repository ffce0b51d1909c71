package challenge.nse.com.nsechallenge.core;

/**
 * One entry of a registration list (a university, an agent, a county or a profession).
 */
public class University {
    private String name;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
