/*
 * Holds a list of StoreDataCmdsSecurityContainer objects as an ASN.1 type. Through the
 * ASN1DefinedBy annotation on the list field, the nested Definer supplies the element type to use
 * for that list.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

@ASN1Type
public class PersonalizationBundle extends ASN1Encodable
{
    @ASN1DefinedBy( Definer.class )
    private List<StoreDataCmdsSecurityContainer> packagedPersoCommands = null;

    private PersonalizationBundle() {;}

    public PersonalizationBundle( List<StoreDataCmdsSecurityContainer> fromPackagedPersoCommands )
    {
        packagedPersoCommands = fromPackagedPersoCommands;
    }

    public List<StoreDataCmdsSecurityContainer> getPackagedPersoCommands()
    {
        return packagedPersoCommands;
    }

    public void setPersoCommands( List<StoreDataCmdsSecurityContainer> persoCommands )
    {
        // Stores the given list reference itself and replaces the one set by the constructor, so
        // later changes to that list show through getPackagedPersoCommands.
        packagedPersoCommands = persoCommands;
    }

    public class Definer implements ASN1Definer
    {
        private Definer() {;}

        @Override
        public Type getFieldType( Field thisField )
        {
            return StoreDataCmdsSecurityContainer.class;
        }
    }
}

/* vim:set ts=4 sw=4 et: */
