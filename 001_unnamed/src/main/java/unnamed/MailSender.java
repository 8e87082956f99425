package unnamed;

import com.sun.mail.smtp.SMTPTransport;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Simple class for sending mail.
 */
public class MailSender {
    public String lastError = "";
    public boolean debug = false;
    public PrintStream debugOut;

    private String host = "";
    private int port = 0;
    private boolean auth = false;
    private boolean useSsl = false;
    private String username = "";
    private String password = "";
    private String to;
    private String cc;
    private String bcc;
    private String from;
    private String subject;

    private String text, html;
    private List<String> attachments;
    private Message message = null;
    private Session session;
    private Properties headers;
    protected SMTPTransport transport;

    public MailSender() {
      cc = ""; to = ""; bcc = "";
    }
    /**
     * Cheks if the mail server connection is functional.
     * @return true if the transport is connected
     */
    public boolean testConnection() {

      try {
        if (host == null || host.isEmpty()) {
          throw new MessagingException("SMPT HOST not provided");
         }
        session = Session.getInstance(buildProperties(), null);
        if (this.debug) session.setDebug(true);
        if (debugOut != null) session.setDebugOut(debugOut);

         connect();

         return transport.isConnected();
      } catch (Exception ae) {
           lastError = ae.getMessage();
      }

      return false;
    }
    /**
     * Alias to {@code sendMessage()}
     * @return true if the message was sent
     */
    public boolean send() throws MessagingException, IOException {
      return sendMessage();
    }

    /**
     * Try to send the message and return true on success or false otherwise. Unless in debug mode any exceptions will be suppreseed and assigned to the lastError property.
     * @return true if the message was sent
     */
    public boolean sendMessage() throws MessagingException, IOException {
      connect();
      if (!transport.isConnected()) return false;

      try {
        buildMessage();
      } catch (MessagingException ae) {
          if (this.debug) throw ae;
          lastError = ae.getMessage();
          return false;
      }

      try {
        transport.sendMessage(message, message.getAllRecipients());
        return true;
      } catch (MessagingException ae) {
          if (this.debug) throw ae;
          lastError = ae.getMessage();
      } finally {
        if (this.debug ) System.out.println("Response: " + transport.getLastServerResponse());
        else this.lastError += "\n Last Response: " + transport.getLastServerResponse();
        closeTransport();
      }

      return false;
    }
    /**
     * Connect to the SMPT server
     */
    protected void connect() throws MessagingException {
      if (transport != null && transport.isConnected()) return;

      if (useSsl) {
        transport = (SMTPTransport)session.getTransport("smtps");
      } else {
        transport = (SMTPTransport)session.getTransport("smtp");
      }
      try {
        if (auth) {
          if (port > 0) transport.connect(host, port, username, password);
          else transport.connect(host, username, password);
        } else {
          transport.connect(host, username, password);
        }
      } catch (MessagingException ae) {
        if (this.debug) throw ae;
        lastError = ae.getMessage();
      }
    }
    protected void closeTransport() {
      try {
        if (transport != null) transport.close();
      } catch (Exception e) {}
    }
    protected Properties buildProperties() {
      Properties props = new Properties();
      if (useSsl) {
        props.put("mail.smtps.host", host);
        props.put("mail.smtp.ssl.enable","true");
        props.put("mail.smtps.auth", "true");
        props.put("mail.transport.protocol", "smtps");
        props.put("mail.smtp.starttls.enable", "true");

        if (auth) {
          props.put("mail.smtps.auth", "true");
          props.setProperty("mail.user", username);
          props.setProperty("mail.password", password);
        }
        if (port > 0) {
          props.put("mail.smtps.port", port);
        }

      } else {


      props.put("mail.smtp.host", host);

      if (auth) {
        props.put("mail.smtp.auth", "true");
        props.setProperty("mail.user", username);
        props.setProperty("mail.password", password);
      }
      if (port > 0) {
        props.put("mail.smtp.port", port);
      }
      }
      return props;
    }


    protected void buildMessage() throws MessagingException, IOException {
      if (host == null || host.isEmpty()) {
        throw new MessagingException("SMPT HOST not provided");
      }
      session = Session.getInstance(buildProperties(), null);
      if (this.debug) session.setDebug(true);
      if (debugOut != null) session.setDebugOut(debugOut);
      message = new MimeMessage(session);
      message.setSentDate(new Date());
      if (headers != null) {
        Enumeration e = headers.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
          message.setHeader(key.toString(), headers.getProperty(key.toString()));
        }
      }
      if (subject != null && !subject.isEmpty()) {
        message.setFrom(new InternetAddress(from));
      }

      addRecipients();

      if (subject == null || subject.isEmpty()) {
        throw new MessagingException("Subject not provided");
      }
       message.setSubject(subject);
       if (attachments == null) {
         if (html != null) message.setContent(html, "text/html");
         else if (text != null) message.setText(text);
       } else {
         Multipart multipart = new MimeMultipart();
         if (text != null) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText(text);
            multipart.addBodyPart(part);
         }

         if (html != null) {
            MimeBodyPart part = new MimeBodyPart();
            part.setContent(html, "text/html");
            multipart.addBodyPart(part);
         }

         for (String filepath: attachments) {
           MimeBodyPart part = new MimeBodyPart();
            part.attachFile(filepath);
            multipart.addBodyPart(part);
         }
        message.setContent(multipart);
       }
    }

    public void reset() {
      message = null; attachments = null; cc = ""; to = ""; bcc = "";
      lastError = "";
    }
    public boolean applyPreset(int index) {

      boolean res = false;
      switch (index) {
        case 1 : setHost("smtp.gmail.com");setPort(465);setSsl(true);setAuth(true);res = true;break;
        case 2 : setHost("smtp.mail.yahoo.com");setPort(465);setSsl(true);setAuth(true);res = true;break;
        case 3 : setHost("smtp.live.com");setSsl(true);setAuth(true);res = true;break;
        case 4 : setHost("smtp.neuf.fr");setAuth(true);res = true;break;

      }

      return res;
    }
    public void setHtml(String html) {
      this.html = html;
    }
    /** The body as the pages give it; what US-ASCII lacks (such as the naira sign) as character references, since the
     *  html part goes out as text/html, which javax.mail writes as US-ASCII (such text came as "?"). */
    public void setBody(String body) {
      setHtml(body == null ? null : body.codePoints().mapToObj(c -> c < 128 ? Character.toString(c) : "&#" + c + ";")
          .collect(java.util.stream.Collectors.joining()));
    }
    public void attach(String filepath) { addAttachment(filepath); }
    public void addAttachment(String filepath) {
      if (attachments == null) attachments = new ArrayList<String>();
      attachments.add(filepath);
    }
    public void addHeader(String key, String value) {
      if (headers == null) headers = new Properties();
      headers.setProperty(key, value);
    }
    public void setHost(String host) {
      this.host = host;
    }
    public void setPort(int port) {
      this.port = port;
    }
    public void setUsername(String username) {
      this.username = username;
    }
    public void setPassword(String password) {
      this.password = password;
    }
    public void setAuth(boolean auth) {
      this.auth = auth;
    }
    public void setSsl(boolean useSsl) {
      this.useSsl = useSsl;
    }
    public void setSubject(String subject) {
      this.subject = subject;
    }

    public void setFrom(String from) {
      this.from = from;
    }
    public void setTo(String addresses) {
      to = addresses;
    }
    /** The recipient of the next send: sendEmailFull sends once per address, each to its own. */
    public void addTo(String address) { to = address; }
    public void addCc(String address) { if (address != null && !address.isEmpty()) cc = cc.isEmpty() ? address : cc + "," + address; }
    public void addRecipient(String address) { addTo(address); }
    public void setRecipient(String address) { setTo(address); }
    public void clearRecipients() { reset(); }
    public void setTls(boolean tls) { setSsl(tls); }
    /** The mail provider presets of the settings (1 Gmail, 2 Yahoo, 3 Live, 4 Neuf). */
    public boolean loadServer(int provider) { return applyPreset(provider); }
    public void setFromAddress(String address) { setFrom(address); }
    public void setFromName(String name) { if (from != null && !from.contains("<")) from = name + "<" + from + ">"; }
    public void setFromDisplay(String display) { setFrom(display); }
    protected void addRecipients() throws MessagingException {
      if (to.isEmpty()) {
        throw new MessagingException("The Recipient TO field is empty");
      }
      addAddresses(to, Message.RecipientType.TO);
      if (!cc.isEmpty()) {
        addAddresses(cc, Message.RecipientType.CC);
      }
      if (!bcc.isEmpty()) {
        addAddresses(bcc, Message.RecipientType.BCC);
      }

    }
    protected InternetAddress[] parseAddresses(String addresses) throws AddressException {
       InternetAddress[] parsedAddresses = null;
       try {
         parsedAddresses = InternetAddress.parse(addresses);
       } catch (AddressException e) {
         throw e;
       }
       return parsedAddresses;
     }
     protected void addAddresses(String addresses, RecipientType type) throws MessagingException {
       InternetAddress[] parsedAddresses = parseAddresses(addresses);
       if (parsedAddresses != null && parsedAddresses.length > 0) {
         message.setRecipients(type, parsedAddresses);
       }
     }


    /**
     * fast all in one method of email validation. Returns true if the string supplied meets the format of an email address and false otherwise.
     * @param email string to be tested.
     * @return boolean
     */
    public static boolean isValidEmail(String email) {
        if (email == null || email.isEmpty() || !isAddressFormat(email)) return false;
          try {
              new InternetAddress(email);
              return true;
          } catch (Exception ex) {
              return false;
          }
    }

    public static boolean isAddressFormat(String email) {
        String[] parts = email.split("@");
        return ( parts.length==2 && parts[0].length() > 0 && parts[1].length() > 0);
    }



}
