import com.ibm.sysmgt.cim.cimfac.CIMClientFactory;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;

/**
 * Prints the handle CIMClientFactory gives for a host, or why there is none:
 * <PRE>
 * java -cp target/classes examples/GetClient.java host [user password [protocols]]
 * </PRE>
 */
public class GetClient
{
  public static void main(String[] args) throws Exception
  {
    boolean login = args.length > 2;
    int protocols = args.length > 3 ? Integer.decode(args[3]) : 0x570;
    try
    {
      System.out.println(CIMClientFactory.getClient(new CIMNameSpace(args[0]),
          login ? args[1] : null, login ? args[2] : null, protocols));
    }
    catch (CIMException e)
    {
      System.out.println(e.getMessage());
    }
  }
}
