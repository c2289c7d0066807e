package arc.utils;

/*
 * Simple class to hold a set of authentication credentials which
 * includes the following:
 * domain
 * user
 * password
 */
public class AuthenticationCredentials
{
	/**
	 * Holds the three values as given. None is checked, so any of them may be null.
	 */
	public AuthenticationCredentials(String domain, String user, String password)
    {
		_domain = domain;
		_user = user;
		_password = password;
    }
    
    public String domain()
    {
        return _domain;
    }
    
    public String user()
    {
        return _user;
    }
    
    public String password()
    {
        return _password;
    }
    
    private String _domain;
    private String _user;
    private String _password;
}
