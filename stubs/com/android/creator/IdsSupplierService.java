package com.android.creator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.supplier.IdentifierService;

/**
 * Stand-in for the device vendor's id system service ("com.android.creator.IdsSupplier"). It answers
 * from its own state: an OAID and a VAID made when it is created, and one AAID per asking package,
 * made on the first ask and kept.
 */
public class IdsSupplierService extends Service {
    private final String oaid = UUID.randomUUID().toString();
    private final String vaid = UUID.randomUUID().toString();
    private final Map<String, String> aaids = new HashMap<>();

    private final IdentifierService.Stub binder = new IdentifierService.Stub() {
        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID(String packageName) {
            synchronized (aaids) {
                return aaids.computeIfAbsent(packageName, p -> UUID.randomUUID().toString());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
