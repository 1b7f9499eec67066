/*
 * Pairs an integer code with a name, rendered as code:name.
 */
package device.info;

public class CodePair {

    public final int code;
    public final String name;

    public CodePair(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Code 5 named x yields 5:x.
        return code + ":" + name;
    }
}
