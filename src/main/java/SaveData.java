import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Class to handle loading/saving game data */

final class SaveData {

    private static RecordStore record;
    private static boolean alreadyLoaded = false;
    private static String data;

    private SaveData() {
        // Prevent instances from being created
    }

    private static void openRecord() {
        
        try {
        	
        	// open the record store, creating it if needed
			record = RecordStore.openRecordStore("wintime", true);
			
			// if the record store has already been loaded there is no need to read it again
			if (alreadyLoaded) return;
			
			if (record.getNumRecords() == 0) {
			
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream daoS = new DataOutputStream(baos);

                try {
                    byte[] b;

                    try {
					    
						// default save data string for the game
    			        data = "0@0/0*0~0^0(0)0!0#0%0&0$::::::lv0";
                        daoS.writeUTF(data);
                        b = baos.toByteArray();
                        daoS.close();
                        
				    } catch (IOException e) {
							
					    System.out.println(e);
					    throw new RecordStoreException();
							
				    }

                    // add the current record to the store
                    record.addRecord(b, 0, b.length);

                } catch (RecordStoreException e) {

                    closeRecord();
                    System.out.println(e);

                }
					
                    
			} else {   
            			         
                // get the first record and check it is not null
                byte[] b = record.getRecord(1);
                if (b != null) {
                
                    // load the saved game data
                    try {
                          
                        ByteArrayInputStream bais = new ByteArrayInputStream(b);
                        DataInputStream dais = new DataInputStream(bais);

					    // set the save data string and close the data input stream
					    data = dais.readUTF();
					    dais.close();
                      
                        // if the string is empty, set the save data to default
                        if (data.equals("")) {
                            data = "0@0/0*0~0^0(0)0!0#0%0&0$::::::lv0";
                            save(data);
                        }
                    } catch (IOException e) {
                        data = "0@0/0*0~0^0(0)0!0#0%0&0$::::::lv0";
                    }
                }
                        
            }
			
			alreadyLoaded = true;
			
			
		} catch (RecordStoreException e) {
			
			System.out.println(e);
			
		}
        
    }
    
    private static void closeRecord() {
        if (record != null) {
			try {record.closeRecordStore();} catch (RecordStoreException e) {}
			record = null;
        }
    }
    
    static void save(String gameStr) {
        try {
            byte[] b;
            
            try {
            	
            	// create output stream
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream daoS = new DataOutputStream(baos);
				
                // write out the UTF string
				daoS.writeUTF(gameStr);
				
				// convert to bytes
				b = baos.toByteArray();
				daoS.close();
				
			} catch (IOException e) {
				
				throw new RecordStoreException();
				
			}
            
            // set the record, opening the store first if it is closed
            if (record == null) {
				
				openRecord();
                if (record == null) throw new RecordStoreException();
                try {
                    record.setRecord(1, b, 0, b.length);
                } finally {
                    closeRecord();
                }
                
			} else {
				
				record.setRecord(1, b, 0, b.length);
				
			}
                
        } catch (RecordStoreException e) {
		}
        
        data = gameStr;
        
    }
    
    static String load() {
    	
    	if (!alreadyLoaded) {
    		openRecord();
    		closeRecord();
    	}
    	return data;
    	
    }

}
