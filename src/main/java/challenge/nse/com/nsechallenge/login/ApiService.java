/*
 * Declares an empty interface; it has no methods and imposes no contract.
 */
package challenge.nse.com.nsechallenge.login;

public interface ApiService {
}
