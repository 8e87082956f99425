/*
 * Holds first, middle and last names; fullName joins all three with single spaces, so an empty
 * middle name leaves two spaces.
 */
package unnamed;

public class PersonName
{
	
	private String first = "";
	private String last = "";
	private String middle = "";

	public PersonName(String firstName, String middleName, String lastName)
	{
		first = firstName;
		middle = middleName;
		last = lastName;
	}

	public String fullName()
	{
		return first + " " + middle + " " + last;
	}
	
	public String getMiddle()
	{
		return middle;
	}
}
