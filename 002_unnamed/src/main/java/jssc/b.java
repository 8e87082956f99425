/*
 * Checked exception that keeps a port name, method name and exception type and joins them into its
 * message, e.g. "Port name - A; Method name - open; Exception type - busy."
 */
package jssc;

public class b extends Exception {

    private String portName;
    private String methodName;
    private String exceptionType;
    public b(String portName, String methodName, String exceptionType){
        super("Port name - " + portName + "; Method name - " + methodName + "; Exception type - " + exceptionType + ".");
        this.portName = portName;
        this.methodName = methodName;
        this.exceptionType = exceptionType;
    }
    
}
