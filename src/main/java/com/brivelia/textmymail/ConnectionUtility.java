package com.brivelia.textmymail;

import android.annotation.SuppressLint;
import android.telephony.PhoneNumberUtils;

import com.sun.mail.imap.IMAPFolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.event.MessageCountListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;

/*
 This class handles communication with the Google Mail service
 */

@SuppressLint("DefaultLocale")
public class ConnectionUtility {
    private static ConnectionUtility theOnlyOne = null;
    // enumeration of connection status
    public enum eCONN {
        CONNECTED,
        PASSWORD_ERR,
        NO_CONNECTION,
        OTHER_ERR
    }

    private String user;
    private String password;
    private boolean onlyUseApprovedSenders = false;
    private final String HOST_GMAIL = "imap.gmail.com";
    private String currentHost;
    private Session session;
    private Store store;
    private IMAPFolder inboxFolder;
    private MainService main;
    private ArrayList<String> approvedUsers;
    // sent dates of messages processed within the last ten minutes,
    // used to skip messages that have already been handled
    private ArrayList<Date> processedMsgDates;
    public MessageCountListener countListener;

    public String getUser() {
        return user;
    }

    public IMAPFolder getInboxFolder() {
        return inboxFolder;
    }

    private ConnectionUtility() {
        approvedUsers = new ArrayList<String>();
        processedMsgDates = new ArrayList<Date>();
    }

    private ConnectionUtility(MainService ms) {
        approvedUsers = new ArrayList<String>();
        processedMsgDates = new ArrayList<Date>();
        main = ms;
    }

    /* settingUp()
           - prepare connection property and start a connection with the Gmail IMAP servers
            'store' and 'session' objects are used later to retrieve mail service handles
           - returns a 'eCONN' value as defined above */
    public eCONN settingUp(String usr, String pw) {
        user = usr;
        password = pw;
        return makeConnection(HOST_GMAIL, usr, pw);
    }

    // establishes the IMAP connection using the credentials provided
    private eCONN makeConnection(String host, String user, String pword) {
        eCONN conn = eCONN.OTHER_ERR;

        try {
            Properties props = System.getProperties();
            props.setProperty("mail.smtp.starttls.enable", "true");
            MyAuthenticator auth = new MyAuthenticator(user, pword);
            // Connect to the server
            session = Session.getInstance(props, auth);
            store = session.getStore("imaps");
            store.connect(host, user, pword);

            conn = eCONN.CONNECTED;
            currentHost = host;
            inboxFolder = (IMAPFolder) store.getFolder("INBOX");
            if (!inboxFolder.isOpen()) {
                inboxFolder.open(Folder.READ_WRITE);
            }
        } catch (AuthenticationFailedException mex) {
            conn = eCONN.PASSWORD_ERR;
        } catch (MessagingException mex) {
            conn = eCONN.NO_CONNECTION;
        } catch (Exception ex) {
            conn = eCONN.OTHER_ERR;
        }
        return conn;
    }

    // get and update send from all contacts value
    public void setOnlyUseApprovedSenders(boolean onlyUseApprovedSenders) {
        this.onlyUseApprovedSenders = onlyUseApprovedSenders;
    }

    public void setApprovedUsers(ArrayList<String> users) {
        approvedUsers = users;
    }

    public Session getSession() {
        return session;
    }

    public Store getStore() {
        return store;
    }

    public String getCurrentHost() {
        return currentHost;
    }

    /* searchExistingMails()
           - returns an array of all messages in the INBOX folder that have not been seen */
    public Message[] searchExistingMails() {
        Message msgsFound[] = null;
        try {
            Flags flg = new Flags(Flags.Flag.SEEN);
            SearchTerm term = new FlagTerm(flg, false);

            // if we don't already have one...
            if (inboxFolder == null) {
                inboxFolder = (IMAPFolder) store.getFolder("INBOX");
            }

            if (!inboxFolder.isOpen()) {
                inboxFolder.open(Folder.READ_WRITE);
            }

            msgsFound = inboxFolder.search(term);
        } catch (MessagingException e) {
            main.writeToHistory(this.main.getString(R.string.SerBroadRx_Problem_has_occurred) + "10a: " + e.getMessage());
        }

        return msgsFound;
    }

    @SuppressLint("SimpleDateFormat")
    public ArrayList<Msg> checkNewMails(Message msgs[]) {
        Msg rtnMsg;
        Msg rtnMsgIntro;
        ArrayList<Msg> foundList = new ArrayList<Msg>();
        ArrayList<String> errContacts = new ArrayList<String>();
        String subject = "";

        try {
            // now
            Date currentTime = new Date();
            // 10 mins ago in milli secs
            long tenMinsAgo = currentTime.getTime() - (10 * 60000);
            // roll through the processed list and remove any over 10 minutes ago
            Iterator<Date> iter = processedMsgDates.iterator();
            Date item;
            while (iter.hasNext()) {
                item = iter.next();
                if (item.getTime() < tenMinsAgo) {
                    iter.remove();
                }
            }

            // work the messages list
            for (Message one : msgs) {
                // only pick up unread messages -- note message query
                //  has already filtered for unseen messages at search
                //  stage, so this check is just to be sure.
                if (!one.isSet(Flags.Flag.SEEN)) {
                    // to save duplicate alerts within a 10 minute time frame
                    boolean doneBefore = false;
                    for (Date prevDate : processedMsgDates) {
                        if (prevDate.equals(one.getSentDate())) {
                            doneBefore = true;
                            break;
                        }
                    }

                    // if not done before, process message
                    if (doneBefore) {
                        // mark as seen but don't process further
                        one.setFlag(Flags.Flag.SEEN, true);
                    } else {

                        if (main.isUseTotalMode()) {
                            // mark as read right away to guarantee we don't incur
                            //  a send duplication in the event that delOriginal is not selected
                            one.setFlag(Flags.Flag.SEEN, true);
                            // add to processed list, prevents double processing due
                            // to connectivity problems with mail service
                            if (one.getSentDate() != null) {
                                processedMsgDates.add(one.getSentDate());
                            }

                            if (!user.equals(one.getFrom()[0].toString())) {
                                // get text and check to see whether we only send from approved contacts
                                if (onlyUseApprovedSenders) {
                                    if (!isSenderOnApprovedList(one.getFrom()[0].toString())) {
                                        continue;
                                    }
                                }
                                // arrived here, send email over to SMS
                                int intPartSize[] = new int[1];
                                String theText = getText(one);
                                theText = stripTags(theText, intPartSize);
                                StringBuffer sb = new StringBuffer();

                                // send an intro message with the subject and details of the message
                                sb.append(main.getString(R.string.from) + " " + one.getFrom()[0].toString() + "\r\n");
                                sb.append(main.getString(R.string.subject) + " " + one.getSubject() + "\r\n");
                                sb.append(main.getString(R.string.message) + "\r\n" + theText);
                                int intTextPos = 0;
                                int intNumPages = (sb.length() + (10 * intPartSize[0]) - 1) / (10 * intPartSize[0]);

                                // arriving on the same contact number each time
                                ArrayList<SMSDest> destList = new ArrayList<SMSDest>();
                                destList.add(new SMSDest(main.getTotalContact(), main.getTotalContact()));

                                // intro to the message
                                StringBuffer introMsgText = new StringBuffer();
                                introMsgText.append(main.getString(R.string.Email_arrived_from) + " " + one.getFrom()[0].toString() + "\r\n");
                                introMsgText.append(main.getString(R.string.It_has) + " " + String.valueOf(intNumPages) + " ");
                                introMsgText.append(main.getString(R.string.parts));
                                if (intNumPages > 1) {
                                    introMsgText.append("s");
                                }
                                introMsgText.append(".");

                                // create sms message object and assign to position 0
                                rtnMsgIntro = new Msg();
                                rtnMsgIntro.setSmsNumbers(destList);
                                rtnMsgIntro.setFromEmail(one.getFrom()[0].toString());
                                rtnMsgIntro.setSubject(one.getSubject());
                                rtnMsgIntro.setMsgBody(introMsgText.toString());
                                rtnMsgIntro.setPartSize(intPartSize[0]);
                                rtnMsgIntro.setPrimaryIdent(new Date().getTime());
                                foundList.add(rtnMsgIntro);

                                // break up the message into parts and send them as well
                                for (int intPageNum = 0; intPageNum < intNumPages; intPageNum++) {
                                    String partText = sb.substring(intTextPos, (10 * intPartSize[0]) + intTextPos < sb.length() ? intTextPos + (10 * intPartSize[0]) : sb.length());
                                    intTextPos += (10 * intPartSize[0]);
                                    partText = main.getString(R.string.part) + " " + String.valueOf(intPageNum + 1) + "/" + String.valueOf(intNumPages) + "\r\n" + partText;
                                    rtnMsg = new Msg();
                                    rtnMsg.setSmsNumbers(destList);
                                    rtnMsg.setFromEmail(one.getFrom()[0].toString());
                                    rtnMsg.setSubject(one.getSubject());
                                    rtnMsg.setMsgBody(partText);
                                    rtnMsg.setPartSize(intPartSize[0]);
                                    rtnMsg.setPrimaryIdent(new Date().getTime());
                                    foundList.add(rtnMsg);
                                }
                            }
                        } else {
                            // get the subject
                            subject = one.getSubject();
                            if (subject == null) {
                                continue;
                            }
                            subject = subject.trim();
                            String subjectNoSpaces = subject.replace(" ", "");

                            // check that the subject line is a text my mail request, if so carry out
                            boolean foundConnTitle = false;
                            // standard subject line - colon
                            if (subjectNoSpaces.toUpperCase().contains(main.getString(R.string.Conn_APP_TITLE_CAPS) + ":")) {
                                foundConnTitle = true;
                            }
                            // standard subject line - semi colon
                            if (subjectNoSpaces.toUpperCase().contains(main.getString(R.string.Conn_APP_TITLE_CAPS) + ";")) {
                                foundConnTitle = true;
                            }
                            if (foundConnTitle) {
                                // mark on server as seen right away to prevent any duplication to user on this message
                                //  (if delOriginalEmail isn't selected)
                                one.setFlag(Flags.Flag.SEEN, true);
                                // add to processed list (for duplication checks)
                                if (one.getSentDate() != null) {
                                    processedMsgDates.add(one.getSentDate());
                                }
                                // check that we should process based on sender
                                String sender = one.getFrom()[0].toString();
                                if (onlyUseApprovedSenders) {
                                    if (!isSenderOnApprovedList(sender)) {
                                        sendReply(sender, main.getString(R.string.Conn_Email_request_from_unapproved_sender),
                                                getInvalidPassphraseReplyText());
                                        main.writeToHistory(main.getString(R.string.Conn_Activity_report_requested_from_unapproved_sender) + ": " + sender);
                                        if (main.isDelOriginalEmail()) {
                                            one.setFlag(Flags.Flag.DELETED, true);
                                        }
                                        continue;
                                    }
                                }
                                // check if the subject line is a request for report
                                if (subject.toUpperCase().indexOf(main.getString(R.string.Conn_REPORT_CAPS)) > -1) {
                                    main.writeToHistory(main.getString(R.string.Conn_Activity_report_requested_by) + " " + sender);
                                    // send the user the specially formatted report to the sender
                                    sendReply(sender, main.getString(R.string.Conn_TextMyMail_Report), main.getReportReply());
                                    if (main.isDelOriginalEmail()) {
                                        one.setFlag(Flags.Flag.DELETED, true);
                                    }
                                    continue;
                                } else if (subject.toUpperCase().indexOf(main.getString(R.string.Conn_HELP_CAPS)) > -1) {
                                    // check if the subject is a request for help
                                    main.writeToHistory(main.getString(R.string.Conn_Help_email_requested_by) + " " + sender);
                                    // send the help document to the sender
                                    sendReply(sender, main.getString(R.string.Conn_TextMyMail_Help_Document), main.getHelpReply());
                                    if (main.isDelOriginalEmail()) {
                                        one.setFlag(Flags.Flag.DELETED, true);
                                    }
                                    continue;
                                }
                            }

                            // standard "SMS" command -- but only allow processing of request if the
                            //  application is NOT paused
                            if (!main.isPauseListening()) {
                                int foundCmd = -1;
                                String strSms = main.getString(R.string.Conn_SMS);
                                String strSmsIn = main.getString(R.string.Conn_SMS_IN);
                                boolean foundSmsInCmd = false;

                                // search the filter for the requested command
                                // start of subject line SMS colon
                                if (foundCmd == -1) {
                                    foundCmd = filterMsgTitle(true, strSms + ":", subject);
                                }

                                // start of subject line semi colon
                                if (foundCmd == -1) {
                                    foundCmd = filterMsgTitle(true, strSms + ";", subject);
                                }

                                // end of subject line SMS Colon
                                if (foundCmd == -1) {
                                    foundCmd = filterMsgTitle(false, ": " + strSms + ":", subject);
                                }

                                // end of subject line SMS semi colon
                                if (foundCmd == -1) {
                                    foundCmd = filterMsgTitle(false, ": " + strSms + ";", subject);
                                }

                                // end of subject line SMS_IN colon
                                if (foundCmd == -1) {
                                    foundCmd = filterMsgTitle(false, ": " + strSmsIn + ":", subject);
                                    foundSmsInCmd = true;
                                }

                                if (foundCmd > 0) {
                                    // we have a message we can process

                                    // mark as read right away to guarantee we don't incur
                                    //  a send duplication in the event that delOriginal is not selected
                                    one.setFlag(Flags.Flag.SEEN, true);
                                    // add to processed list, prevents double processing due
                                    // to connectivity problems with mail service
                                    if (one.getSentDate() != null) {
                                        processedMsgDates.add(one.getSentDate());
                                    }

                                    // check that we should process based on sender
                                    String sender = one.getFrom()[0].toString();
                                    if (onlyUseApprovedSenders) {
                                        if (!isSenderOnApprovedList(sender)) {
                                            sendReply(sender, main.getString(R.string.Conn_Email_request_from_unapproved_sender),
                                                    getInvalidPassphraseReplyText());
                                            main.writeToHistory(main.getString(R.string.Conn_SMS_send_request_received_from_unapproved_sender) + ": " + sender);
                                            if (main.isDelOriginalEmail()) {
                                                one.setFlag(Flags.Flag.DELETED, true);
                                            }
                                            continue;
                                        }
                                    }
                                    rtnMsg = new Msg();
                                    ArrayList<SMSDest> numList = new ArrayList<SMSDest>();
                                    // get the numbers via the subject line
                                    if (subject.length() > foundCmd) {
                                        // check if user has put a comment in, like
                                        //   SMS: Annnn // this is a comment
                                        String num = subject.substring(foundCmd);
                                        int intSlashPos = num.indexOf("//");
                                        if (intSlashPos > -1) {
                                            rtnMsg.setUserComment(num.substring(intSlashPos));
                                            num = num.substring(0, intSlashPos);
                                        }
                                        // check if user has put a date in, like
                                        //   SMS: Jane AT 24/11/2010 22:00
                                        int intATPos = num.toUpperCase().indexOf(main.getString(R.string.ConnUtil_AT));
                                        if (intATPos > -1) {
                                            int intDatePos = intATPos + main.getString(R.string.ConnUtil_AT).length();
                                            String strDateSet = num.substring(intDatePos).trim();
                                            // check date presented is well formed by localised system rules
                                            SimpleDateFormat dateFmt = new SimpleDateFormat();
                                            String patternFmt = dateFmt.toLocalizedPattern();
                                            Date sendDate;

                                            try {
                                                sendDate = dateFmt.parse(strDateSet);
                                            } catch (ParseException e) {
                                                // a simple time could have been entered, simply check for that
                                                GregorianCalendar now = new GregorianCalendar();
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                                String nowDate = sdf.format(now.getTime());
                                                dateFmt.applyPattern("dd/MM/yyyy HH:mm");
                                                try {
                                                    sendDate = dateFmt.parse(nowDate + " " + strDateSet);
                                                } catch (ParseException e1) {
                                                    // unable to parse date, send a reply to alert
                                                    //  the sender of the issue and do not send
                                                    sendReply(sender, main.getString(R.string.app_name), getTimeErrorReplyText(patternFmt));
                                                    main.writeToHistory(main.getString(R.string.Conn_Email_received_with_date_err_Sender) + ": " + sender);
                                                    if (main.isDelOriginalEmail()) {
                                                        one.setFlag(Flags.Flag.DELETED, true);
                                                    }
                                                    continue;
                                                }
                                            }

                                            // check whether time has already passed
                                            GregorianCalendar sendCalDate = new GregorianCalendar();
                                            sendCalDate.setTime(sendDate);
                                            GregorianCalendar nowDate = new GregorianCalendar();
                                            nowDate.setTime(new Date());
                                            if (sendCalDate.compareTo(nowDate) <= 0) {
                                                sendReply(sender, main.getString(R.string.app_name), getPastTimeReplyText());
                                                main.writeToHistory(main.getString(R.string.Conn_Email_received_with_past_time_Sender) + ": " + sender);
                                                if (main.isDelOriginalEmail()) {
                                                    one.setFlag(Flags.Flag.DELETED, true);
                                                }
                                                continue;
                                            }
                                            rtnMsg.setSendDate(sendCalDate);
                                            // update the num to remove the date text component
                                            num = num.substring(0, intATPos);
                                        }
                                        // extract name/numbers for SMS
                                        if (foundSmsInCmd) {
                                            getNumberFromSubjectBrackets(numList, num);
                                        } else {
                                            getNumbersFromSubject(numList, errContacts, num);
                                        }
                                    }
                                    // get the text
                                    int intPartSize[] = new int[1];
                                    String theText = getText(one);
                                    theText = stripTags(theText, intPartSize);

                                    // remove text from the first line containing the user's address onwards
                                    StringReader rd = new StringReader(theText);
                                    String msgLine;
                                    BufferedReader br = new BufferedReader(rd);
                                    StringBuilder filteredText = new StringBuilder();

                                    while ((msgLine = br.readLine()) != null) {
                                        if (!msgLine.contains(user)) {
                                            filteredText.append(msgLine);
                                            filteredText.append("\n");
                                        } else {
                                            break;
                                        }
                                    }
                                    rtnMsg.setMsgBody(filteredText.toString());
                                    rtnMsg.setPartSize(intPartSize[0]);
                                    // Parse attachments if they exist
                                    if (one.getContentType().toLowerCase().indexOf("multipart") > -1) {
                                        Multipart multipart = (Multipart) one.getContent();
                                        // check each of the attached parts for contact information
                                        for (int i = 0; i < multipart.getCount(); i++) {
                                            BodyPart bodyPart = multipart.getBodyPart(i);
                                            if (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition()) && bodyPart.getFileName() != null) {
                                                if (bodyPart.getFileName().length() > 0) {
                                                    BufferedReader is = new BufferedReader(new InputStreamReader(bodyPart.getInputStream(), "UTF-8"));
                                                    // read each Row and send off to extract the numbers
                                                    String thisline;
                                                    thisline = is.readLine();
                                                    while (thisline != null && thisline.length() > 0) {
                                                        getNumbersFromSubject(numList, errContacts, thisline);
                                                        thisline = is.readLine();
                                                    }
                                                    is.close();
                                                }
                                            }
                                        }
                                    }
                                    rtnMsg.setSmsNumbers(numList);
                                    rtnMsg.setFromEmail(one.getFrom()[0].toString());
                                    rtnMsg.setSubject(one.getSubject());

                                    // check acquired number validity
                                    if (numList.size() == 0) {
                                        // send back an invalid reply message
                                        sendReply(sender, main.getString(R.string.app_name),
                                                getInvalidReplyText());
                                        // also log error against user
                                        main.writeToHistory(main.getString(R.string.Conn_Email_received_with_no_valid_destinations_Sender) + ": " + sender);
                                    } else {
                                        if (errContacts.size() > 0) {
                                            sendReply(sender, main.getString(R.string.app_name),
                                                    getContactErrReplyText(errContacts));
                                            // also log the error against the user
                                            main.writeToHistory(main.getString(R.string.Conn_Email_received_with_invalid_destinations_Sender) + ": " + sender);
                                        }

                                        // delete the message from the users inbox
                                        if (main.isDelOriginalEmail()) {
                                            one.setFlag(Flags.Flag.DELETED, true);
                                        }
                                        // assign primary Identifier to track messages that are
                                        // derived from the same main message (i.e. multiple parts)
                                        rtnMsg.setPrimaryIdent(new Date().getTime());

                                        // add to list for SMS message to process
                                        // --> check for future date values set in the subject
                                        if (rtnMsg.getSendDate() == null) {
                                            // send now
                                            foundList.add(rtnMsg);
                                        } else {
                                            // send later
                                            // display an icon and alert in the notification bar
                                            if (main.isShowSMSNotifications()) {
                                                main.showNotification(main.getString(R.string.SMS_Waiting_to_be_sent));
                                            }
                                            // save off a local copy of the message for viewing pending
                                            main.storeWaitingMsg(rtnMsg);
                                            // create a message delay for the message to wait before
                                            //  being sent at a later time
                                            main.createMessageDelay(rtnMsg);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            main.writeToHistory(this.main.getString(R.string.SerBroadRx_Problem_has_occurred) + "10: " + e.getMessage());
        }

        return foundList;
    }

    // helper method for checkNewMails, separate method created to filter
    // SMS requests as we have several cases here to consider.
    // startAtFront indicates whether the filter must match at the start of the subject
    // returns the position just after the filter, or -1 if not found
    private int filterMsgTitle(boolean startAtFront, String filter, String strSubject) {
        int posFound = strSubject.toUpperCase().indexOf(filter);
        if (startAtFront && posFound != 0) {
            posFound = -1;
        }

        if (posFound > -1) {
            posFound += (filter.length());
        }

        // ignore delivery report responses, as their subject lines contain
        //  a phrase that looks like an SMS request
        if (strSubject.indexOf(main.getString(R.string.MainService_Delivery_Report_for)) > -1) {
            posFound = -1;
        }

        return posFound;
    }

    private void getNumberFromSubjectBrackets(ArrayList<SMSDest> destList, String subjNums) {
        int firstOpenBracket = subjNums.indexOf("(");
        int firstCloseBracket = subjNums.indexOf(")");

        // if either bracket was not found, take the line as the number
        if (firstOpenBracket == -1 || firstCloseBracket == -1) {
            destList.add(new SMSDest(subjNums, subjNums));
        } else {
            // check that the open bracket occurs first
            if (firstOpenBracket < firstCloseBracket) {
                String dest = subjNums.substring(firstOpenBracket + 1, firstCloseBracket);
                destList.add(new SMSDest(dest, dest));
            }
        }
    }

    private void getNumbersFromSubject(ArrayList<SMSDest> destList, ArrayList<String> errCon, String subjNums) {
        // first break up into array
        String tokens[] = subjNums.split(",");
        for (String num : tokens) {
            num = num.trim();
            String check, conNum1, conNum2;
            // first see if the user has entered a phone number directly - check validity
            check = getValidPhoneFrom(num);
            if (check == null) {
                // search the contacts list, perhaps user entered name and not phone number?
                conNum1 = main.getNumberFromMainContacts(num);
                if (conNum1 == null) {
                    // not found in the standard contacts, check other contact names, like Sim contacts
                    conNum2 = main.getNumberFromSIMContacts(num);
                    if (conNum2 != null) {
                        check = getValidPhoneFrom(conNum2);
                    }
                } else {
                    check = getValidPhoneFrom(conNum1);
                }
            }

            if (check != null) {
                destList.add(new SMSDest(check, num));
            } else {
                errCon.add(num);
            }
        }
    }

    private String getValidPhoneFrom(String inNumber) {
        String rtn = null;
        // first see if the user has entered a phone number directly, lets check validity
        boolean dialable = true;
        String num = inNumber.replace(" ", "");
        for (byte c : num.getBytes()) {
            if (dialable && PhoneNumberUtils.isReallyDialable((char) c)) {
                dialable = true;
            } else {
                dialable = false;
            }
        }
        String check = PhoneNumberUtils.extractNetworkPortion(inNumber);
        if (dialable && PhoneNumberUtils.isWellFormedSmsAddress(inNumber)) {
            rtn = check;
        }
        return rtn;
    }

    private boolean isSenderOnApprovedList(String sender) {
        boolean rtn = false;
        // compare each user with the address in the full string
        String address;
        try {
            address = new InternetAddress(sender).getAddress();
        } catch (AddressException e) {
            return false;
        }
        for (String user : approvedUsers) {
            if (address.equals(user)) {
                // got a match
                rtn = true;
                break;
            }
        }

        return rtn;
    }

    // get String value from Message type for body text for both
    // plain text and multipart messages
    private String getText(Part p) throws MessagingException, IOException {
        String content;
        Multipart mp;

        if (p.isMimeType("text/*")) {
            content = (String) p.getContent();
            return content;
        } else if (p.isMimeType("multipart/alternative")) {
            if (p.getContent() != null) {
                // prefer html text over plain text
                mp = (Multipart) p.getContent();
                String text = null;
                for (int i = 0; i < mp.getCount(); i++) {
                    Part bp = mp.getBodyPart(i);
                    if (bp.isMimeType("text/html")) {
                        content = getText(bp);
                        if (content != null) {
                            return content;
                        }
                    } else if (bp.isMimeType("text/plain")) {
                        text = getText(bp);
                    } else {
                        return getText(bp);
                    }
                }
                return text;
            }
        } else if (p.isMimeType("multipart/*")) {
            mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                content = getText(mp.getBodyPart(i));
                if (content != null) {
                    return content;
                }
            }
        }
        return null;
    }

    /* strip HTML tags and style blocks from the text, collapse runs of
    spaces and line breaks, and set the SMS part size from the widest
    character that was kept */
    private String stripTags(String inputStr, int[] intPartSize) {
        StringBuffer rtnStr = new StringBuffer();
        boolean inTag = false, inStyleBlock = false, cutSpaces;
        int idx, varChar, maxChar = 0;
        char thisChar;
        boolean lastCharAddedWasSpace = false;

        // replace some entities and symbols, and put line breaks around div blocks
        String s = inputStr.replace("&nbsp;", " ").replace("\u00a9", "(c)").replace("\u00ae", "(r)")
                .replace("<div", "\r<div").replace("<DIV", "\r<DIV")
                .replace("</div>", "</div>\r").replace("</DIV>", "</DIV>\r");

        for (idx = 0; idx < s.length(); idx++) {
            thisChar = s.charAt(idx);

            // strip out tabs as varChar check below will create a strange result
            if (thisChar == '\t') {
                thisChar = ' ';
            }

            varChar = thisChar;

            // The filter below drops characters that get mangled on some phones and display
            //  in a different fashion to what was received.
            if (varChar > 2048 || (varChar > 163 && varChar < 191) || varChar == 160) {
                continue;
            }
            if (s.indexOf("<style", idx) == idx || s.indexOf("<STYLE", idx) == idx) {
                inStyleBlock = true;
            }
            if (thisChar == '<') {
                inTag = true;
            }
            // the following rule removes runs of spaces and CR LF in a row
            if (lastCharAddedWasSpace && (thisChar == ' ' || thisChar == '\r' || thisChar == '\n')) {
                cutSpaces = true;
            } else cutSpaces = false;

            if (!inTag && !inStyleBlock && !cutSpaces) {
                rtnStr.append(thisChar);
                if (thisChar == '\r') {
                    rtnStr.append('\n');
                }
                if (thisChar == ' ' || thisChar == '\r' || thisChar == '\n') {
                    lastCharAddedWasSpace = true;
                } else lastCharAddedWasSpace = false;

                if (thisChar > maxChar) {
                    maxChar = thisChar;
                }
            }

            if (thisChar == '>') {
                inTag = false;
            }

            if (s.indexOf("</style", idx) == idx || s.indexOf("</STYLE", idx) == idx) {
                inStyleBlock = false;
            }
        }

        // if any character above 255 was kept use 70 character parts,
        //  else use 140 character parts
        intPartSize[0] = (maxChar > 255) ? 70 : 140;

        // decode common HTML entities
        return rtnStr.toString().replace("&lt;","<").replace("&gt;",">").replace("&amp;","&").replace("&#39;","'").replace("&quot;","\"").trim();
    }

    // get the e-mail text for reply to invalid sends
    private String getInvalidReplyText() {
        String rtnMsg = main.getString(R.string.MainService_Report_Line1) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Line2) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Report_Line3) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Report_Line4) + "\r\n\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Report_Line5) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Report_Line5a) + "\r\n\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Report_Line6) + "\r\n\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Regards) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_App_Team) + "\r\n";
        return rtnMsg;
    }

    // get the e-mail text for reply to sends set for a time already passed
    private String getPastTimeReplyText() {
        String rtnMsg = main.getString(R.string.MainService_Report_Line1) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Line2) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Past_Report_Line3) + "\r\n\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Regards) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_App_Team) + "\r\n";
        return rtnMsg;
    }

    // get the e-mail text for reply to invalid date send
    private String getTimeErrorReplyText(String localDateformat) {
        String rtnMsg = main.getString(R.string.MainService_Report_Line1) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Line2) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Date_Err_Report_Line3) + " " + localDateformat.toLowerCase(Locale.getDefault()) +
                "\r\n\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Regards) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_App_Team) + "\r\n";
        return rtnMsg;
    }

    // get the email text for destinations that couldn't be valid matched
    // in the address book
    private String getContactErrReplyText(ArrayList<String> errList) {
        boolean plural = errList.size() > 1;
        String rtnMsg = main.getString(R.string.MainService_Report_Line1) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Line2) + "\r\n";
        if (plural) {
            rtnMsg += main.getString(R.string.ConnUtil_An_email_has_been_received_but_some_SMS_destinations_were_not_recognised_as_a_number);
        } else {
            rtnMsg += main.getString(R.string.ConnUtil_An_email_has_been_received_but_an_SMS_destination_was_not_recognised_as_a_number);
        }
        rtnMsg += " ";
        rtnMsg += main.getString(R.string.ConnUtil_or_matched_any_of_your_mobile_phone_contacts) + "\r\n";
        if (plural) {
            rtnMsg += main.getString(R.string.ConnUtil_The_destinations_not_matched_were) + "\r\n\r\n";
        } else {
            rtnMsg += main.getString(R.string.ConnUtil_The_destination_not_matched_was) + "\r\n\r\n";
        }

        int count = 1;
        for (String err : errList) {
            rtnMsg += err;
            if (plural && count < errList.size()) {
                rtnMsg += ", ";
            }
            count++;
        }

        rtnMsg += "\r\n\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Regards) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_App_Team) + "\r\n";
        return rtnMsg;
    }

    // get the e-mail text for sender who made an unauthorised request
    private String getInvalidPassphraseReplyText() {
        String rtnMsg = main.getString(R.string.MainService_Report_Line1) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Line2) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Pass_Line3) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Pass_Line4) + "\r\n";
        rtnMsg += main.getString(R.string.ConnUtil_Invalid_Pass_Line5) + "\r\n\r\n";
        rtnMsg += main.getString(R.string.MainService_Report_Regards) + "\r\n";
        rtnMsg += main.getString(R.string.MainService_App_Team) + "\r\n";
        return rtnMsg;
    }

    /* sendReply()
           - handles the sending of email back to the user in response to their request */
    public boolean sendReply(String dest, String title, String content) {
        return sendReply(dest, title, content, false);
    }

    public boolean sendReply(String dest, String title, String content, boolean sendFromHeldList) {
        boolean rtn = false;
        try {
            Authenticator auth = new Authenticator() {
                //override the getPasswordAuthentication method
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };

            String host = "smtp.gmail.com";
            String port = "465";

            Properties props = new Properties();
            props.put("mail.smtp.user", user);
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.debug", "true");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");

            Session session = Session.getInstance(props, auth);
            MimeMessage replyMessage = new MimeMessage(session);
            replyMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(dest));

            replyMessage.setFrom(new InternetAddress(user));
            replyMessage.setSubject(title);
            replyMessage.setText(content);

            // Allow only smtps connection to be made
            Transport t = session.getTransport("smtps");
            t.connect(host, Integer.parseInt(port), user, password);
            try {
                t.sendMessage(replyMessage, replyMessage.getAllRecipients());
            } finally {
                t.close();
            }

            // sending worked, so if the connection had failed earlier, start logging in again
            if (main.getSystemStatus() == MainService.eSTATUS.CONN_FAIL) {
                main.beginLogin();
            }

            rtn = true;
            main.writeToHistory(main.getString(R.string.Conn_EMail_Sent) + dest);
        } catch (Exception ex) {
            main.writeToHistory(main.getString(R.string.SerBroadRx_Problem_has_occurred) + " 11: " + ex.getMessage());
            if (!sendFromHeldList) {
                main.saveHeldUpEmail(new EmailItem(dest, title, content));
            }
        }

        return rtn;
    }

    public static ConnectionUtility getInstance(MainService ms) {
        if (theOnlyOne == null) {
            theOnlyOne = new ConnectionUtility(ms);
        }
        theOnlyOne.main = ms;
        return theOnlyOne;
    }

    public static MainService getMainService() {
        return (theOnlyOne != null) ? theOnlyOne.main : null;
    }

    // Handles callbacks when a user authentication is required
    private class MyAuthenticator extends Authenticator {
        PasswordAuthentication pwAuth = null;

        MyAuthenticator(String user, String pw) {
            super();
            pwAuth = new PasswordAuthentication(user, pw);
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return pwAuth;
        }
    }
}
