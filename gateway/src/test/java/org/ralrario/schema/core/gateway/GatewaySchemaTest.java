/*
 * Round-trips one sample document per root element (lookups, delegator, sink and targets) through
 * a JAXB context built from ObjectFactory. Each document is unmarshalled, marshalled back and
 * compared structurally with its input, and then a few getters on the read object are checked. The
 * comparison ignores attribute order, namespace declarations, prefixes and text, so it catches
 * only dropped, added or renamed elements and attributes, or changed attribute values.
 */
package org.ralrario.schema.core.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class GatewaySchemaTest {
    /**
     * A default namespace declaration that is spliced into each root tag, so every element of a
     * sample lies in the gateway schema namespace.
     */
    private static final String NS = " xmlns=\"http://www.ralrario.org/schema/core/gateway\"";

    @Test
    void eachRootElementIsReadWithItsItemsAndWrittenBackAsItWas() throws Exception {
        // One context serves all four documents.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);

        Lookups lookups = roundTrip(context, "<lookups" + NS + " id=\"lookups1\" lookup-group=\"g1\">"
                + "<lookup gateway-name=\"NY\" host=\"ny.example\" discovery-port=\"4174\" communication-port=\"7000\"/>"
                + "<lookup gateway-name=\"LN\" host=\"ln.example\" discovery-port=\"4175\"/></lookups>");
        assertEquals("lookups1", lookups.getId());
        assertEquals("g1", lookups.getLookupGroup());
        assertEquals("ln.example", lookups.getLookup().get(1).getHost());
        // The attribute comes back as text, so the expected value is the string "7000".
        assertEquals("7000", lookups.getLookup().get(0).getCommunicationPort());

        // The delegator holds a delegation both directly and inside delegations, and the two
        // getters below reach each one separately.
        Delegator delegator = roundTrip(context, "<delegator" + NS + " id=\"delegator1\" local-gateway-name=\"NY\" gateway-lookups=\"lookups1\""
                + " start-embedded-lus=\"true\"><delegation target=\"LN\" delegate-through=\"HK\"/>"
                + "<delegations><delegation target=\"TK\"/></delegations><security username=\"user\" password=\"secret\"/></delegator>");
        assertEquals("delegator1", delegator.getId());
        assertEquals("HK", delegator.getDelegation().get(0).getDelegateThrough());
        assertEquals("TK", delegator.getDelegations().getDelegation().get(0).getTarget());
        assertEquals("user", delegator.getSecurity().getUsername());
        // start-embedded-lus="true" is read as a boolean.
        assertTrue(delegator.isStartEmbeddedLus());

        Sink sink = roundTrip(context, "<sink" + NS + " id=\"sink1\" local-gateway-name=\"LN\" local-space-url=\"jini://*/*/space\""
                + " requires-bootstrap=\"true\"><sources><source name=\"NY\"/><source name=\"HK\"/></sources>"
                + "<error-handling conflict-resolver=\"resolver\" max-retries-on-tx-lock=\"3\"/>"
                + "<sync-endpoint-interceptor interceptor=\"interceptor\"/><tx-support dist-tx-wait-timeout-millis=\"100\"/>"
                + "<security user-details=\"details\"/></sink>");
        assertEquals("sink1", sink.getId());
        assertEquals("HK", sink.getSources().getSource().get(1).getName());
        // The retry count is also kept as a string.
        assertEquals("3", sink.getErrorHandling().getMaxRetriesOnTxLock());
        assertEquals("details", sink.getSecurity().getUserDetails());

        Targets targets = roundTrip(context, "<targets" + NS + " id=\"targets1\" local-gateway-name=\"NY\" bulk-size=\"100\">"
                + "<target name=\"LN\" idle-time-threshold=\"10\"/><target name=\"HK\"/></targets>");
        assertEquals("targets1", targets.getId());
        assertEquals("100", targets.getBulkSize());
        assertEquals("10", targets.getTarget().get(0).getIdleTimeThreshold());
        assertEquals("HK", targets.getTarget().get(1).getName());
    }

    /** Reads the document, writes it back and checks that both hold the same elements and attributes. */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(JAXBContext context, String xml) throws Exception {
        // The unchecked cast trusts the caller's target type; a wrong type fails with
        // ClassCastException where the caller assigns the result.
        T read = (T) context.createUnmarshaller().unmarshal(new StringReader(xml));
        StringWriter written = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        marshaller.marshal(read, written);
        // The marshalled XML is the failure message, so a mismatch shows what was actually
        // written.
        assertEquals(canonical(parse(xml)), canonical(parse(written.toString())), written.toString());
        return read;
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getNamespaceURI and getLocalName return values;
        // without it they give null and canonical could not tell namespaces apart.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static String canonical(Element element) {
        // The TreeMap sorts attributes by local name, so their order in the text does not affect
        // the result.
        TreeMap<String, String> attributes = new TreeMap<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            // Namespace declarations are skipped, so a marshaller that declares the namespace with
            // a prefix or on another element still compares equal.
            if (!"http://www.w3.org/2000/xmlns/".equals(map.item(i).getNamespaceURI())) attributes.put(map.item(i).getLocalName(), map.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder("{" + element.getNamespaceURI() + "}" + element.getLocalName() + attributes + "(");
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only child elements count, in document order; text, whitespace and comments are
            // dropped.
            if (child instanceof Element) text.append(canonical((Element) child));
        }
        return text.append(")").toString();
    }
}
