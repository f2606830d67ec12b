/*
 * Immutable value pairing a connection type with an operator id, compared and hashed field by
 * field. Both constructor arguments go through Kotlin's not-null parameter checks, so a null type
 * or operator id is rejected when the object is built.
 */
package root.connectivity;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionInfo {
    public final ConnectivityMonitor.ConnectionType connectionType;
    public final String operatorId;

    public ConnectionInfo(ConnectivityMonitor.ConnectionType connectionType, String operatorId) {
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        Intrinsics.checkNotNullParameter(operatorId, "operatorId");
        this.connectionType = connectionType;
        this.operatorId = operatorId;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when both fields are equal by equals; an object of another
        // class, including null, gives false.
        if (this != object) {
            if (object instanceof ConnectionInfo) {
                if (Intrinsics.areEqual(this.connectionType, ((ConnectionInfo)object).connectionType) && Intrinsics.areEqual(this.operatorId, ((ConnectionInfo)object).operatorId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ConnectivityMonitor.ConnectionType type = this.connectionType;
        int operatorHash = 0;
        // The hash is 31 times the type's hash plus the operator id's hash; for example type hash
        // 2 and operator hash 5 give 67. A null field would count as 0, though the constructor
        // checks already reject nulls.
        int typeHash = (type != null ? type.hashCode() : 0) * 31;
        String operatorId = this.operatorId;
        if (operatorId != null) {
            operatorHash = operatorId.hashCode();
        }
        return typeHash + operatorHash;
    }

    @Override
    public String toString() {
        return "ConnectionInfo(connectionType=" + this.connectionType + ", operatorId=" + this.operatorId + ")";
    }
}
