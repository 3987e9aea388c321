package oaserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The same methods over SOAP 1.1 (the app's WebService, at yh.properties' endPoint under
 * {root}/services/): the body element of the posted envelope names the method, its child
 * elements are the call's parameters; the method's answer comes back as the text of
 * <return> in {method}Response (a file as base64), an unknown method or an error as a Fault.
 */
final class Soap {
    private Soap() {
    }

    static void register(OaServer server) {
        server.page("/yhoaMobile/services/", call -> {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element request = children(children(factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(call.body)).getDocumentElement()).get(0)).get(0);
            String name = request.getLocalName();
            OaServer.Method method = server.method(name);
            if (method == null) {
                return envelope("<v:Fault><faultcode>v:Client</faultcode><faultstring>"
                        + escape("no such method: " + name) + "</faultstring></v:Fault>");
            }
            for (Element param : children(request)) {
                call.params.put(param.getLocalName(), param.getTextContent());
            }
            Object answer;
            try {
                answer = method.answer(call);
            } catch (Exception e) {
                return envelope("<v:Fault><faultcode>v:Server</faultcode><faultstring>"
                        + escape(String.valueOf(e)) + "</faultstring></v:Fault>");
            }
            String text = answer instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) answer)
                    : String.valueOf(answer);
            return envelope("<n:" + name + "Response xmlns:n=\"" + request.getNamespaceURI() + "\"><return>"
                    + escape(text) + "</return></n:" + name + "Response>");
        });
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope"
                + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>" + body
                + "</v:Body></v:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Element> children(Element element) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
