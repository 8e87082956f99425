package jssc;

public class b extends Exception {

    private String a;
    private String b;
    private String c;
    /**
     * Each null argument appears as the text "null" in the message.
     */
    public b(String portName, String methodName, String exceptionType){
        super("Port name - " + portName + "; Method name - " + methodName + "; Exception type - " + exceptionType + ".");
        this.a = portName;
        this.b = methodName;
        this.c = exceptionType;
    }
    
}
