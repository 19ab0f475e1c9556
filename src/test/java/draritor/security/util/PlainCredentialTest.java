package draritor.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import draritor.security.util.example.CredentialExample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

import org.junit.Test;

public class PlainCredentialTest {

    private static PlainCredential serializeAndBack(PlainCredential credential) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(credential);
        out.close();
        return (PlainCredential) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void copiesPropertiesAndKeepsSerializableOriginal() throws Exception {
        CredentialExample source = new CredentialExample(UUID.randomUUID());
        source.setCredentialDomain("example");
        source.setCredentialName("alice");
        source.setCredentialPassword("encoded");

        PlainCredential copy = new PlainCredential(source);
        assertEquals(source.getNodeId(), copy.getNodeId());
        assertEquals("example", copy.getCredentialDomain());
        assertEquals("alice", copy.getCredentialName());
        assertEquals("encoded", copy.getCredentialPassword());
        assertEquals("User's@user.example", copy.getEmail());
        assertEquals(source.getAccessTimeSunEnd(), copy.getAccessTimeSunEnd());
        assertSame(source, copy.getOriginal());

        PlainCredential back = serializeAndBack(copy);
        assertEquals("alice", back.getCredentialName());
        assertEquals("alice", ((CredentialExample) back.getOriginal()).getCredentialName());
    }

    @Test
    public void nonSerializableOriginalIsNotSerialized() throws Exception {
        PlainCredential credential = new PlainCredential();
        Object original = new Object();
        credential.setOriginal(original);
        assertSame(original, credential.getOriginal());
        assertNull(serializeAndBack(credential).getOriginal());
    }
}
