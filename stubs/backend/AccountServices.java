/*
 * Part of the backend stand-in (see Backend): the account area's services, answered as the app's callers read them.
 */
package backend;

class AccountServices {

    static void register(final Backend b) {
    }
}
