/*
 * Package-private contract for reading typed values by key, with a default value for integers.
 */
package elvolia.lib.baseactivity;

interface ParameterLoader
{
    public abstract int getInt(String key, int default_value);

    public abstract String getString(String key);

    public abstract boolean getBoolean(String key);
}
