package tallalix;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import identifier.base.BaseIdentifier;

public class TallalixIdentifier extends BaseIdentifier {
    public static final String LOG_PREFIX_TALLALIX = "SDK call Tallalix: ";

    public Context context;
    public String packageName;

    public TallalixIdentifier(Context context) {
        this.context = context;
        // Reads the package name once here, so context must be non-null at construction.
        this.packageName = context.getPackageName();
    }

    /**
     * These static helpers fill slots 1 onward with identifier, value, index and key; slot 0 stays
     * null.
     */
    public static boolean setSupported(TallalixIdentifier identifier, boolean supported) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = supported;
        args[3] = 53;
        args[4] = 1606976968525L;
        // Unboxing a null result throws NullPointerException.
        return (Boolean) Utils.rL(args);
    }

    public static String getPackageName(TallalixIdentifier identifier) {
        Object[] args = new Object[4];
        args[1] = identifier;
        args[2] = 54;
        args[3] = 1606976968526L;
        return (String) Utils.rL(args);
    }

    public static String setAaid(TallalixIdentifier identifier, String aaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = aaid;
        args[3] = 57;
        args[4] = 1606976968529L;
        return (String) Utils.rL(args);
    }

    public static String setOaid(TallalixIdentifier identifier, String oaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = oaid;
        args[3] = 55;
        args[4] = 1606976968527L;
        return (String) Utils.rL(args);
    }

    public static String setVaid(TallalixIdentifier identifier, String vaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = vaid;
        args[3] = 56;
        args[4] = 1606976968528L;
        return (String) Utils.rL(args);
    }

    @Override
    public void loadIdentifiers() {
        Utils.rL(new Object[]{this, 58, 1606976968530L});
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 59, 1606976968531L});
    }
}
