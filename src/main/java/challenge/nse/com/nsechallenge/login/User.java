/*
 * A plain holder for a cell number, password and email, read through getters; the class itself
 * never assigns the fields.
 */
package challenge.nse.com.nsechallenge.login;

public class User {
    private String cell;
    private String pass;
    private String email;



    public String getcell() {
        return cell;
    }
    public String getPass() {
        return pass;
    }
    public String getEmail() {
        return email;
    }

}
