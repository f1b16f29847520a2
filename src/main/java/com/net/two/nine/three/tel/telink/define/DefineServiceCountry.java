/*
 * Static lookup tables of per-country service settings, kept as Java string arrays with no
 * methods. SERVICE_COUNTRY holds one row per territory code; SERVICE_COUNTRY_CALL_TYPE holds
 * several rows per code, one for each call-type suffix. Both tables use the same two-letter codes
 * as their first column, so callers join them by matching column 0. All fields are public static
 * final, so callers read them directly and index into the rows by column position.
 */
package com.net.two.nine.three.tel.telink.define;

/**
 * Constant holder with no constructor logic, so every member is reached statically. The rows are
 * positional arrays, not objects, so a reader must know each column's index. Adding a column to
 * one row without the others changes the row length that index-based reads expect.
 */
public class DefineServiceCountry {
    // Service Country Code : ISO 3166-1
    // row-0 : Country code (ISO 3166-1)
    // row-1 : ISO code (ISO 3166-1 alpha-3)
    // row-2 : Currency Code (ISO 4217)
    public static final long SERVICE_COUNTRY_RELEASE = 20;
    /**
     * Long constant set one above SERVICE_COUNTRY_RELEASE (21 against 20). Both are declared long,
     * so any int compared with them is widened first.
     */
    public static final long SERVICE_COUNTRY_MODE_RELEASE = 21;
    /**
     * Each row has five columns. Column 0 is the two-letter code, column 1 the three-letter code
     * and column 2 the currency code, as the header comment above describes (it says "row" but
     * means column). Column 3 is an "LT" code and column 4 is a "Y"/"N" flag. For example, in the
     * "JP" row index 2 gives "JPY" and index 4 gives "Y". Most rows carry "LT0002"; the "KP" and
     * "KR" rows carry "LT0001". The "KP" and "SS" rows have the flag set to "N". Rows follow the
     * alphabetical order of column 0. "WD" has a row here but no row in SERVICE_COUNTRY_CALL_TYPE,
     * so a join from this table to that one can find no match.
     */
    public static final String[][] SERVICE_COUNTRY = {
            {"AC","ASC","USD","LT0002","Y"},                                       //Ascension
            {"AD","AND","EUR","LT0002","Y"},                                       //Andorra
            {"AE","ARE","USD","LT0002","Y"},              // United Arab Emirates
            {"AF","AFG","USD","LT0002","Y"},                             //Afghanistan
            {"AG","ATG","USD","LT0002","Y"},                   // Antigua and Barbuda
            {"AI","AIA","USD","LT0002","Y"},                                //Anguilla
            {"AL","ALB","USD","LT0002","Y"},                                  //Albania
            {"AM","ARM","USD","LT0002","Y"},                                  //Armenia
            {"AO","AGO","USD","LT0002","Y"},                                   //Angola
            {"AQ","ATA","USD","LT0002","Y"},               //Antarctica, South Pole
            {"AR","ARG","USD","LT0002","Y"},                                //Argentina
            {"AS","ASM","USD","LT0002","Y"},                            //American Samoa
            {"AT","AUT","EUR","LT0002","Y"},                                  //Austria
            {"AU","AUS","AUD","LT0002","Y"},                                //Australia
            {"AW","ABW","USD","LT0002","Y"},                                     //Aruba
            {"AX","ALA","EUR","LT0002","Y"},                           //Åland Islands
            {"AZ","AZE","USD","LT0002","Y"},                        //Azerbaijan, Rep. of
            {"BA","BIH","USD","LT0002","Y"},                   // Bosnia and Herzegovina
            {"BB","BRB","USD","LT0002","Y"},                                   //Barbados
            {"BD","BGD","BDT","LT0002","Y"},                                //Bangladesh
            {"BE","BEL","EUR","LT0002","Y"},                                  //Belgium
            {"BF","BFA","USD","LT0002","Y"},                              //Burkina Faso
            {"BG","BGR","USD","LT0002","Y"},                                 //Bulgaria
            {"BH","BHR","USD","LT0002","Y"},                                  //Bahrain
            {"BI","BDI","USD","LT0002","Y"},                                  //Burundi
            {"BJ","BEN","USD","LT0002","Y"},                                    //Benin
            {"BL","BLM","EUR","LT0002","Y"},                  	//Saint-Barthélemy
            {"BM","BMU","USD","LT0002","Y"},                                  //Bermuda
            {"BN","BRN","BND","LT0002","Y"},    	// Brunei Darussalam
            {"BO","BOL","USD","LT0002","Y"},                                //Bolivia
            {"BQ","BES","USD","LT0002","Y"},         	//Sint Eustatius and Saba
            {"BR","BRA","BRL","LT0002","Y"},                                //Brazil
            {"BS","BHS","USD","LT0002","Y"},                                 //Bahamas
            {"BT","BTN","USD","LT0002","Y"},               //Bhutan, Kingdom of
            {"BV","BVT","NOK","LT0002","Y"},            //Bouvet Island
            {"BW","BWA","USD","LT0002","Y"},                               //Botswana
            {"BY","BLR","USD","LT0002","Y"},                              //Belarus
            {"BZ","BLZ","USD","LT0002","Y"},                                 //Belize
            {"CA","CAN","CAD","LT0002","Y"},                                 //Canada
            {"CC","CCK","AUD","LT0002","Y"},      //Cocos (Keeling) Islands
            {"CD","COD","USD","LT0002","Y"},       //Congo, Dem. Republic of
            {"CF","CAF","USD","LT0002","Y"},    //Central African Republic
            {"CG","COG","USD","LT0002","Y"},                          //Congo
            {"CH","CHE","CHF","LT0002","Y"},                         //Switzerland
            {"CI","CIV","USD","LT0002","Y"},     //Cote d'Ivoire (Ivory Coast)
            {"CK","COK","NZD","LT0002","Y"},                  //Cook Islands
            {"CL","CHL","USD","LT0002","Y"},                                //Chile
            {"CM","CMR","USD","LT0002","Y"},                             //Cameroon
            {"CN","CHN","CNY","LT0002","Y"},         //Mainland China (PRC)
            {"CO","COL","USD","LT0002","Y"},                               //Colombia
            {"CR","CRI","USD","LT0002","Y"},                            //Costa Rica
            {"CU","CUB","USD","LT0002","Y"},                                   //Cuba
            {"CV","CPV","USD","LT0002","Y"},     //Cabo Verde, Rep. of (Dep. B) previously known as Cape Verde
            {"CW","CUW","USD","LT0002","Y"},    // Curaçao
            {"CX","CXR","AUD","LT0002","Y"},       //Christmas Island
            {"CY","CYP","EUR","LT0002","Y"},                                 //Cyprus
            {"CZ","CZE","CZK","LT0002","Y"},                                //Czech Republic
            {"DE","DEU","EUR","LT0002","Y"},                        //Germany, Fed. Rep. of
            {"DG","DGA","GBP","LT0002","Y"},    //Diego Garcia (British Indian Ocean territory)
            {"DJ","DJI","USD","LT0002","Y"},                                 //Djibouti
            {"DK","DNK","DKK","LT0002","Y"},                                 //Denmark
            {"DM","DMA","USD","LT0002","Y"},                               //Dominica
            {"DO","DOM","USD","LT0002","Y"},                    //Dominican Republic
            {"DZ","DZA","USD","LT0002","Y"},                                //Algeria
            {"EC","ECU","USD","LT0002","Y"},                                //Ecuador
            {"EE","EST","EUR","LT0002","Y"},                                 //Estonia
            {"EG","EGY","EGP","LT0002","Y"},                                  //Egypt
            {"EH","ESH","USD","LT0002","Y"},                          //Western Sahara
            {"ER","ERI","USD","LT0002","Y"},                                 //Eritrea
            {"ES","ESP","EUR","LT0002","Y"},                                 //Spain
            {"ET","ETH","USD","LT0002","Y"},                               //Ethiopia
            {"FI","FIN","EUR","LT0002","Y"},                                // Finland
            {"FJ","FJI","USD","LT0002","Y"},                                  //Fiji
            {"FK","FLK","USD","LT0002","Y"},			//Falkland Islands
            {"FM","FSM","USD","LT0002","Y"},   //Micronesia, Federated States of
            {"FO","FRO","DKK","LT0002","Y"},                  //Faroe Islands
            {"FR","FRA","EUR","LT0002","Y"},                                //France
            {"GA","GAB","USD","LT0002","Y"},                                 //Gabon
            {"GB","GBR","GBP","LT0002","Y"},                         //United Kingdom
            {"GD","GRD","USD","LT0002","Y"},                              //Grenada
            {"GE","GEO","USD","LT0002","Y"},                                //Georgia
            {"GF","GUF","EUR","LT0002","Y"},                       //French Guiana
            {"GG","GGY","GBP","LT0002","Y"},                   //Guernsey, Channel Islands
            {"GH","GHA","USD","LT0002","Y"},                                  //Ghana
            {"GI","GIB","GBP","LT0002","Y"},                             //Gibraltar
            {"GL","GRL","DKK","LT0002","Y"},                  // Greenland
            {"GM","GMB","USD","LT0002","Y"},                                 //Gambia
            {"GN","GIN","USD","LT0002","Y"},                                 //Guinea
            {"GP","GLP","EUR","LT0002","Y"},                              //Guadeloupe
            {"GQ","GNQ","USD","LT0002","Y"},             //Equatorial Guinea (Rep. of Guinea)
            {"GR","GRC","EUR","LT0002","Y"},                                 //Greece
            {"GT","GTM","USD","LT0002","Y"},                               //Guatemala
            {"GU","GUM","USD","LT0002","Y"},                                  //Guam
            {"GW","GNB","USD","LT0002","Y"},                             //Guinea-Bissau
            {"GY","GUY","USD","LT0002","Y"},                                //Guyana
            {"HK","HKG","HKD","LT0002","Y"},             //Hong Kong (SAR) China
            {"HN","HND","USD","LT0002","Y"},                               //Honduras
            {"HR","HRV","USD","LT0002","Y"},                                //Croatia
            {"HT","HTI","USD","LT0002","Y"},                                  //Haiti
            {"HU","HUN","HUF","LT0002","Y"},                              //Hungary
            {"ID","IDN","IDR","LT0002","Y"},                             //Indonesia
            {"IE","IRL","EUR","LT0002","Y"},                              //Ireland
            {"IL","ISR","ILS","LT0002","Y"},                                 //Israel
            {"IM","IMN","USD","LT0002","Y"},       //Isle Of Man (United Kingdom)
            {"IN","IND","INR","LT0002","Y"},                                 //India
            {"IO","IOT","GBP","LT0002","Y"},    //British Indian Ocean Territory
            {"IQ","IRQ","USD","LT0002","Y"},                                  //Iraq
            {"IR","IRN","USD","LT0002","Y"},                           //Iran, Islamic Republic of
            {"IS","ISL","USD","LT0002","Y"},                              //Iceland
            {"IT","ITA","EUR","LT0002","Y"},                 //Italy
            {"JE","JEY","USD","LT0002","Y"},        //Jersey, Channel Islands (United Kingdom)
            {"JM","JAM","USD","LT0002","Y"},                               //Jamaica
            {"JO","JOR","JOD","LT0002","Y"},                                 //Jordan
            {"JP","JPN","JPY","LT0002","Y"},                                 //Japan
            {"KE","KEN","USD","LT0002","Y"},                                 //Kenya
            {"KG","KGZ","USD","LT0002","Y"},                              //Kyrgyzstan
            {"KH","KHM","USD","LT0002","Y"},                             //Cambodia
            {"KI","KIR","AUD","LT0002","Y"},                               //Kiribati
            {"KM","COM","USD","LT0002","Y"}, {"KN","KNA","USD","LT0002","Y"},//Comoros, Saint Kitts and Nevis
            {"KP","PRK","USD","LT0001","N"},                         //North Korea
            {"KR","KOR","KRW","LT0001","Y"},                         //South Korea
            {"KW","KWT","USD","LT0002","Y"},                                  //Kuwait
            {"KY","CYM","USD","LT0002","Y"},                          //Cayman Islands
            {"KZ","KAZ","KZT","LT0002","Y"},                               //Kazakhstan
            {"LA","LAO","USD","LT0002","Y"},                                 //Laos
            {"LB","LBN","USD","LT0002","Y"},                               //Lebanon
            {"LC","LCA","USD","LT0002","Y"},                                //St. Lucia
            {"LI","LIE","CHF","LT0002","Y"},                          //Liechtenstein
            {"LK","LKA","USD","LT0002","Y"},                            //Sri Lanka
            {"LR","LBR","USD","LT0002","Y"},                                //Liberia
            {"LS","LSO","USD","LT0002","Y"},                               //Lesotho
            {"LT","LTU","USD","LT0002","Y"},                             //Lithuania
            {"LU","LUX","EUR","LT0002","Y"},                              //Luxembourg
            {"LV", "LVA", "USD", "LT0002", "Y"},                                        //Latvia
            {"LY","LBY","USD","LT0002","Y"},                                  //Libya
            {"MA","MAR","USD","LT0002","Y"},                                 //Morocco
            {"MC","MCO","EUR","LT0002","Y"},                                 //Monaco
            {"MD","MDA","USD","LT0002","Y"},   // Moldova (actually Moldova, Rep. of)
            {"ME","MNE","EUR","LT0002","Y"},              //Montenegro, Rep. of
            {"MF","MAF","EUR","LT0002","Y"},	      //Saint Martin (French)
            {"MG","MDG","USD","LT0002","Y"},                           //Madagascar
            {"MH","MHL","USD","LT0002","Y"},            //Marshall Islands
            {"MK","MKD","USD","LT0002","Y"},//Macedonia, The Former Yugoslav Rep. of
            {"ML","MLI","USD","LT0002","Y"},                                  //Mali
            {"MM","MMR","USD","LT0002","Y"},                               //Burma (Myanmar)
            {"MN","MNG","MNT","LT0002","Y"},                              //Mongolia
            {"MO","MAC","USD","LT0002","Y"},    //Macao (Special Administrative Region of China)
            {"MP","MNP","USD","LT0002","Y"},    //Northern Mariana Islands
            {"MQ","MTQ","EUR","LT0002","Y"},                            //Martinique
            {"MR","MRT","USD","LT0002","Y"},                            //Mauritania
            {"MS","MSR","USD","LT0002","Y"},         //Montserrat (United Kingdom)
            {"MT","MLT","EUR","LT0002","Y"},                                 //Malta
            {"MU","MUS","USD","LT0002","Y"},                                //Mauritius
            {"MV","MDV","USD","LT0002","Y"},                               //Maldives
            {"MW","MWI","USD","LT0002","Y"},                                 //Malawi
            {"MX","MEX","MXN","LT0002","Y"},                                 //Mexico
            {"MY","MYS","MYR","LT0002","Y"},             //Malaysia (incl. Sabah,Sarawak) (Malay Fed.)
            {"MZ","MOZ","USD","LT0002","Y"},                               //Mozambique
            {"NA","NAM","USD","LT0002","Y"},                                //Namibia
            {"NC","NCL","USD","LT0002","Y"},                           //New Caledonia
            {"NE","NER","USD","LT0002","Y"},                                  //Niger
            {"NF", "NFK","AUD","LT0002", "Y"},	//Norfolk Island
            {"NG","NGA","USD","LT0002","Y"},                                //Nigeria
            {"NI","NIC","USD","LT0002","Y"},                               //Nicaragua
            {"NL","NLD","EUR","LT0002","Y"},                      //Netherlands, The Netherlands
            {"NO","NOR","NOK","LT0002","Y"},                                 //Norway
            {"NP","NPL","USD","LT0002","Y"},                                 //Nepal
            {"NR","NRU","AUD","LT0002","Y"},                                 //Nauru
            {"NU","NIU","NZD","LT0002","Y"},                                  //Niue
            {"NZ","NZL","NZD","LT0002","Y"},                              //New Zealand
            {"OM","OMN","USD","LT0002","Y"},                                  //Oman
            {"PA","PAN","USD","LT0002","Y"},                                 //Panama
            {"PE","PER","USD","LT0002","Y"},                                   //Peru
            {"PF","PYF","USD","LT0002","Y"},                    //French Polynesia
            {"PG","PNG","USD","LT0002","Y"},                        //Papua New Guinea
            {"PH","PHL","PHP","LT0002","Y"},                                //Philippines
            {"PK","PAK","PKR","LT0002","Y"},                               //Pakistan
            {"PL","POL","PLN","LT0002","Y"},                                 //Poland
            {"PM","SPM","EUR","LT0002","Y"},                    //St. Pierre and Miquelon
            {"PR","PRI","USD","LT0002","Y"},      //Puerto Rico (United States of America)
            {"PS","PSE","JOD","LT0002","Y"},    //Palestine, State of (Gaza Strip / West Bank)
            {"PT","PRT","EUR","LT0002","Y"},                                 //Portugal
            {"PW","PLW","USD","LT0002","Y"},                                  //Palau
            {"PY","PRY","USD","LT0002","Y"},                               //Paraguay
            {"QA","QAT","USD","LT0002","Y"},                                  //Qatar
            {"RE","REU","EUR","LT0002","Y"},                               //Reunion
            {"RO","ROU","USD","LT0002","Y"},        //Romania
            {"RS","SRB","USD","LT0002","Y"},                                //Serbia
            {"RU","RUS","RUB","LT0002","Y"},        //Russian Federation (Asia-Europe)
            {"RW","RWA","USD","LT0002","Y"},                                    //Rwanda
            {"SA","SAU","USD","LT0002","Y"},               //Saudi Arabia, Kingdom of
            {"SB","SLB","USD","LT0002","Y"},                          //Solomon Islands
            {"SC","SYC","USD","LT0002","Y"},                               //Seychelles
            {"SD","SDN","USD","LT0002","Y"},        	//Sudan
            {"SE","SWE","SEK","LT0002","Y"},              //Sweden
            {"SG","SGP","SGD","LT0002","Y"},              //Singapore
            {"SH","SHN","USD","LT0002","Y"},                //Saint Helena, Ascension and Tristan da Cunha
            {"SI","SVN","EUR","LT0002","Y"},              // Slovenia
            {"SK","SVK","EUR","LT0002","Y"},                                //Slovakia
            {"SL","SLE","USD","LT0002","Y"},                            //Sierra Leone
            {"SM","SMR","EUR","LT0002","Y"},                             //San Marino
            {"SN","SEN","USD","LT0002","Y"},                                 //Senegal
            {"SO","SOM","USD","LT0002","Y"},                                 //Somalia
            {"SR","SUR","USD","LT0002","Y"},                                 //Suriname
            {"SS","SSD","USD","LT0002","N"},         		//South Sudan
            {"ST","STP","USD","LT0002","Y"},            //Sao Tome & Principe
            {"SV","SLV","USD","LT0002","Y"},                              //El Salvador
            {"SX","SXM","USD","LT0002","Y"},                                  //Sint Maarten
            {"SY","SYR","USD","LT0002","Y"},                                //Syria
            {"SZ","SWZ","USD","LT0002","Y"},              // Swaziland, Kingdom of
            {"TA","TAA","GBP","LT0002","Y"},                    //Tristan da Cunha
            {"TC","TCA","USD","LT0002","Y"},     //Turks and Caicos Islands (United Kingdom)
            {"TD","TCD","USD","LT0002","Y"},                                    //Chad
            {"TF","ATF","EUR","LT0002","Y"},                   //French Southern Territories
            {"TG","TGO","USD","LT0002","Y"},                                    //Togo
            {"TH","THA","THB","LT0002","Y"},                                //Thailand
            {"TJ","TJK","USD","LT0002","Y"},                             //Tajikistan
            {"TK","TKL","NZD","LT0002","Y"},                               //Tokelau
            {"TL","TLS","USD","LT0002","Y"},            //Timor-Leste (East Timor)
            {"TM","TKM","USD","LT0002","Y"},                          //Turkmenistan
            {"TN","TUN","USD","LT0002","Y"},                                 //Tunisia
            {"TO","TON","USD","LT0002","Y"},                                 //Tonga
            {"TR","TUR","TRY","LT0002","Y"},                  //Turkey (Asia-Europe)
            {"TT","TTO","USD","LT0002","Y"},                   //Trinidad and Tobago
            {"TV","TUV","AUD","LT0002","Y"},                                 //Tuvalu
            {"TW","TWN","TWD","LT0002","Y"},                 //Taiwan, Republic of China
            {"TZ","TZA","USD","LT0002","Y"},          // Tanzania (Dar es salaam)
            {"UA","UKR","USD","LT0002","Y"},                               //Ukraine
            {"UG","UGA","USD","LT0002","Y"},                                 //Uganda
            {"US","USA","USD","LT0002","Y"},                     //United States of America
            {"UY","URY","USD","LT0002","Y"},                                //Uruguay
            {"UZ","UZB","USD","LT0002","Y"},                             //Uzbekistan
            {"VA","VAT","EUR","LT0002","Y"},               //Vatican City (Sovereign)
            {"VC","VCT","USD","LT0002","Y"},          //St Vincent and the Grenadines
            {"VE","VEN","USD","LT0002","Y"},           //Venezuela, Rep. Bolivariana de
            {"VG","VGB","USD","LT0002","Y"},       //Virgin Islands (United Kingdom)
            {"VI","VIR","USD","LT0002","Y"},     //Virgin Islands (United States of America)
            {"VN","VNM","VND","LT0002","Y"},              //Vietnam
            {"VU","VUT","USD","LT0002","Y"},                              //Vanuatu
            {"WD","WRD","USD","LT0002","Y"},
            {"WF","WLF","USD","LT0002","Y"},         // Wallis and Futuna
            {"WS","WSM","USD","LT0002","Y"},                                //Samoa
            {"YE","YEM","USD","LT0002","Y"},                               //Yemen
            {"YT","MYT","EUR","LT0002","Y"},                              //Mayotte
            {"ZA","ZAF","ZAR","LT0002","Y"},                            //South Africa
            {"ZM","ZMB","USD","LT0002","Y"},                                 //Zambia
            {"ZW","ZWE","USD","LT0002","Y"},                  //Zimbabwe previously Rhodesia
    };
    /**
     * Each row has six columns: the two-letter code, a call-type id, a "CMT" id, two empty strings
     * and a "Y"/"N" flag. The rows come in two blocks. In the first block both ids end in "1002";
     * in the second both end in "1003". Each id is the country code followed by that suffix, for
     * example "AC1002" and "CMT1002". Each country therefore appears twice, so a scan that stops
     * at the first match on column 0 alone returns the "1002" row. To reach the "1003" row, match
     * on column 1 or 2 as well. "EH" is the only code whose flag is "N" here, in both blocks. This
     * flag is separate from the one in SERVICE_COUNTRY: "KP" and "SS" are "N" there but "Y" here,
     * so read each flag from its own table.
     */
    public static final String[][] SERVICE_COUNTRY_CALL_TYPE = {
            {"AC","AC1002","CMT1002","","","Y"},  {"AD","AD1002","CMT1002","","","Y"},
            {"AE","AE1002","CMT1002","","","Y"},  {"AF","AF1002","CMT1002","","","Y"},
            {"AG","AG1002","CMT1002","","","Y"},  {"AI","AI1002","CMT1002","","","Y"},
            {"AL","AL1002","CMT1002","","","Y"},  {"AM","AM1002","CMT1002","","","Y"},
            {"AO","AO1002","CMT1002","","","Y"},  {"AQ","AQ1002","CMT1002","","","Y"},
            {"AR","AR1002","CMT1002","","","Y"},  {"AS","AS1002","CMT1002","","","Y"},
            {"AT","AT1002","CMT1002","","","Y"},  {"AU","AU1002","CMT1002","","","Y"},
            {"AW","AW1002","CMT1002","","","Y"},  {"AX","AX1002","CMT1002","","","Y"},
            {"AZ","AZ1002","CMT1002","","","Y"},  {"BA","BA1002","CMT1002","","","Y"},
            {"BB","BB1002","CMT1002","","","Y"},  {"BD","BD1002","CMT1002","","","Y"},
            {"BE","BE1002","CMT1002","","","Y"},  {"BF","BF1002","CMT1002","","","Y"},
            {"BG","BG1002","CMT1002","","","Y"},  {"BH","BH1002","CMT1002","","","Y"},
            {"BI","BI1002","CMT1002","","","Y"},  {"BJ","BJ1002","CMT1002","","","Y"},
            {"BL","BL1002","CMT1002","","","Y"},  {"BM","BM1002","CMT1002","","","Y"},
            {"BN","BN1002","CMT1002","","","Y"},  {"BO","BO1002","CMT1002","","","Y"},
            {"BQ","BQ1002","CMT1002","","","Y"},  {"BR","BR1002","CMT1002","","","Y"},
            {"BS","BS1002","CMT1002","","","Y"},  {"BT","BT1002","CMT1002","","","Y"},
            {"BV","BV1002","CMT1002","","","Y"},  {"BW","BW1002","CMT1002","","","Y"},
            {"BY","BY1002","CMT1002","","","Y"},  {"BZ","BZ1002","CMT1002","","","Y"},
            {"CA","CA1002","CMT1002","","","Y"},  {"CC","CC1002","CMT1002","","","Y"},
            {"CD","CD1002","CMT1002","","","Y"},  {"CF","CF1002","CMT1002","","","Y"},
            {"CG","CG1002","CMT1002","","","Y"},  {"CH","CH1002","CMT1002","","","Y"},
            {"CI","CI1002","CMT1002","","","Y"},  {"CK","CK1002","CMT1002","","","Y"},
            {"CL","CL1002","CMT1002","","","Y"},  {"CM","CM1002","CMT1002","","","Y"},
            {"CN","CN1002","CMT1002","","","Y"},  {"CO","CO1002","CMT1002","","","Y"},
            {"CR","CR1002","CMT1002","","","Y"},  {"CU","CU1002","CMT1002","","","Y"},
            {"CV","CV1002","CMT1002","","","Y"},  {"CW","CW1002","CMT1002","","","Y"},
            {"CX","CX1002","CMT1002","","","Y"},  {"CY","CY1002","CMT1002","","","Y"},
            {"CZ","CZ1002","CMT1002","","","Y"},  {"DE","DE1002","CMT1002","","","Y"},
            {"DG","DG1002","CMT1002","","","Y"},  {"DJ","DJ1002","CMT1002","","","Y"},
            {"DK","DK1002","CMT1002","","","Y"},  {"DM","DM1002","CMT1002","","","Y"},
            {"DO","DO1002","CMT1002","","","Y"},  {"DZ","DZ1002","CMT1002","","","Y"},
            {"EC","EC1002","CMT1002","","","Y"},  {"EE","EE1002","CMT1002","","","Y"},
            {"EG","EG1002","CMT1002","","","Y"},  {"EH","EH1002","CMT1002","","","N"},
            {"ER","ER1002","CMT1002","","","Y"},
            {"ES","ES1002","CMT1002","","","Y"},  {"ET","ET1002","CMT1002","","","Y"},
            {"FI","FI1002","CMT1002","","","Y"},  {"FJ","FJ1002","CMT1002","","","Y"},
            {"FK","FK1002","CMT1002","","","Y"},  {"FM","FM1002","CMT1002","","","Y"},
            {"FO","FO1002","CMT1002","","","Y"},  {"FR","FR1002","CMT1002","","","Y"},
            {"GA","GA1002","CMT1002","","","Y"},  {"GB","GB1002","CMT1002","","","Y"},
            {"GD","GD1002","CMT1002","","","Y"},  {"GE","GE1002","CMT1002","","","Y"},
            {"GF","GF1002","CMT1002","","","Y"},  {"GG","GG1002","CMT1002","","","Y"},
            {"GH","GH1002","CMT1002","","","Y"},  {"GI","GI1002","CMT1002","","","Y"},
            {"GL","GL1002","CMT1002","","","Y"},  {"GM","GM1002","CMT1002","","","Y"},
            {"GN","GN1002","CMT1002","","","Y"},  {"GP","GP1002","CMT1002","","","Y"},
            {"GQ","GQ1002","CMT1002","","","Y"},  {"GR","GR1002","CMT1002","","","Y"},
            {"GT","GT1002","CMT1002","","","Y"},  {"GU","GU1002","CMT1002","","","Y"},
            {"GW","GW1002","CMT1002","","","Y"},  {"GY","GY1002","CMT1002","","","Y"},
            {"HK","HK1002","CMT1002","","","Y"},  {"HN","HN1002","CMT1002","","","Y"},
            {"HR","HR1002","CMT1002","","","Y"},  {"HT","HT1002","CMT1002","","","Y"},
            {"HU","HU1002","CMT1002","","","Y"},  {"ID","ID1002","CMT1002","","","Y"},
            {"IE","IE1002","CMT1002","","","Y"},  {"IL","IL1002","CMT1002","","","Y"},
            {"IM","IM1002","CMT1002","","","Y"},  {"IN","IN1002","CMT1002","","","Y"},
            {"IO","IO1002","CMT1002","","","Y"},  {"IQ","IQ1002","CMT1002","","","Y"},
            {"IR","IR1002","CMT1002","","","Y"},  {"IS","IS1002","CMT1002","","","Y"},
            {"IT","IT1002","CMT1002","","","Y"},  {"JE","JE1002","CMT1002","","","Y"},
            {"JM","JM1002","CMT1002","","","Y"},  {"JO","JO1002","CMT1002","","","Y"},
            {"JP","JP1002","CMT1002","","","Y"},  {"KE","KE1002","CMT1002","","","Y"},
            {"KG","KG1002","CMT1002","","","Y"},  {"KH","KH1002","CMT1002","","","Y"},
            {"KI","KI1002","CMT1002","","","Y"},  {"KM","KM1002","CMT1002","","","Y"},
            {"KN","KN1002","CMT1002","","","Y"},  {"KP","KP1002","CMT1002","","","Y"},
            {"KR","KR1002","CMT1002","","","Y"},  {"KW","KW1002","CMT1002","","","Y"},
            {"KY","KY1002","CMT1002","","","Y"},  {"KZ","KZ1002","CMT1002","","","Y"},
            {"LA","LA1002","CMT1002","","","Y"},  {"LB","LB1002","CMT1002","","","Y"},
            {"LC","LC1002","CMT1002","","","Y"},  {"LI","LI1002","CMT1002","","","Y"},
            {"LK","LK1002","CMT1002","","","Y"},  {"LR","LR1002","CMT1002","","","Y"},
            {"LS","LS1002","CMT1002","","","Y"},  {"LT","LT1002","CMT1002","","","Y"},
            {"LU","LU1002","CMT1002","","","Y"},  {"LV","LV1002","CMT1002","","","Y"},
            {"LY","LY1002","CMT1002","","","Y"},  {"MA","MA1002","CMT1002","","","Y"},
            {"MC","MC1002","CMT1002","","","Y"},  {"MD","MD1002","CMT1002","","","Y"},
            {"ME","ME1002","CMT1002","","","Y"},  {"MF","MF1002","CMT1002","","","Y"},
            {"MG","MG1002","CMT1002","","","Y"},  {"MH","MH1002","CMT1002","","","Y"},
            {"MK","MK1002","CMT1002","","","Y"},
            {"ML","ML1002","CMT1002","","","Y"},  {"MM","MM1002","CMT1002","","","Y"},
            {"MN","MN1002","CMT1002","","","Y"},  {"MO","MO1002","CMT1002","","","Y"},
            {"MP","MP1002","CMT1002","","","Y"},  {"MQ","MQ1002","CMT1002","","","Y"},
            {"MR","MR1002","CMT1002","","","Y"},  {"MS","MS1002","CMT1002","","","Y"},
            {"MT","MT1002","CMT1002","","","Y"},  {"MU","MU1002","CMT1002","","","Y"},
            {"MV","MV1002","CMT1002","","","Y"}, {"MW","MW1002","CMT1002","","","Y"},
            {"MX","MX1002","CMT1002","","","Y"},  {"MY","MY1002","CMT1002","","","Y"},
            {"MZ","MZ1002","CMT1002","","","Y"},  {"NA","NA1002","CMT1002","","","Y"},
            {"NC","NC1002","CMT1002","","","Y"},  {"NE","NE1002","CMT1002","","","Y"},
            {"NF","NF1002","CMT1002","","","Y"},  {"NG","NG1002","CMT1002","","","Y"},
            {"NI","NI1002","CMT1002","","","Y"},  {"NL","NL1002","CMT1002","","","Y"},
            {"NO","NO1002","CMT1002","","","Y"},
            {"NP","NP1002","CMT1002","","","Y"},  {"NR","NR1002","CMT1002","","","Y"},
            {"NU","NU1002","CMT1002","","","Y"},  {"NZ","NZ1002","CMT1002","","","Y"},
            {"OM","OM1002","CMT1002","","","Y"},  {"PA","PA1002","CMT1002","","","Y"},
            {"PE","PE1002","CMT1002","","","Y"},  {"PF","PF1002","CMT1002","","","Y"},
            {"PG","PG1002","CMT1002","","","Y"},  {"PH","PH1002","CMT1002","","","Y"},
            {"PK","PK1002","CMT1002","","","Y"},  {"PL","PL1002","CMT1002","","","Y"},
            {"PM","PM1002","CMT1002","","","Y"},
            {"PR","PR1002","CMT1002","","","Y"},  {"PS","PS1002","CMT1002","","","Y"},
            {"PT","PT1002","CMT1002","","","Y"},  {"PW","PW1002","CMT1002","","","Y"},
            {"PY","PY1002","CMT1002","","","Y"},  {"QA","QA1002","CMT1002","","","Y"},
            {"RE","RE1002","CMT1002","","","Y"},  {"RO","RO1002","CMT1002","","","Y"},
            {"RS","RS1002","CMT1002","","","Y"},  {"RU","RU1002","CMT1002","","","Y"},
            {"RW","RW1002","CMT1002","","","Y"},  {"SA","SA1002","CMT1002","","","Y"},
            {"SB","SB1002","CMT1002","","","Y"},  {"SC","SC1002","CMT1002","","","Y"},
            {"SD","SD1002","CMT1002","","","Y"},  {"SE","SE1002","CMT1002","","","Y"},
            {"SG","SG1002","CMT1002","","","Y"},  {"SH","SH1002","CMT1002","","","Y"},
            {"SI","SI1002","CMT1002","","","Y"},  {"SK","SK1002","CMT1002","","","Y"},
            {"SL","SL1002","CMT1002","","","Y"},  {"SM","SM1002","CMT1002","","","Y"},
            {"SN","SN1002","CMT1002","","","Y"},  {"SO","SO1002","CMT1002","","","Y"},
            {"SR","SR1002","CMT1002","","","Y"},  {"SS","SS1002","CMT1002","","","Y"},
            {"ST","ST1002","CMT1002","","","Y"},  {"SV","SV1002","CMT1002","","","Y"},
            {"SX","SX1002","CMT1002","","","Y"},  {"SY","SY1002","CMT1002","","","Y"},
            {"SZ","SZ1002","CMT1002","","","Y"},  {"TA","TA1002","CMT1002","","","Y"},
            {"TC","TC1002","CMT1002","","","Y"},  {"TD","TD1002","CMT1002","","","Y"},
            {"TF","TF1002","CMT1002","","","Y"},
            {"TG","TG1002","CMT1002","","","Y"},  {"TH","TH1002","CMT1002","","","Y"},
            {"TJ","TJ1002","CMT1002","","","Y"},  {"TK","TK1002","CMT1002","","","Y"},
            {"TL","TL1002","CMT1002","","","Y"},  {"TM","TM1002","CMT1002","","","Y"},
            {"TN","TN1002","CMT1002","","","Y"},  {"TO","TO1002","CMT1002","","","Y"},
            {"TR","TR1002","CMT1002","","","Y"},  {"TT","TT1002","CMT1002","","","Y"},
            {"TV","TV1002","CMT1002","","","Y"},  {"TW","TW1002","CMT1002","","","Y"},
            {"TZ","TZ1002","CMT1002","","","Y"},  {"UA","UA1002","CMT1002","","","Y"},
            {"UG","UG1002","CMT1002","","","Y"},  {"US","US1002","CMT1002","","","Y"},
            {"UY","UY1002","CMT1002","","","Y"},  {"UZ","UZ1002","CMT1002","","","Y"},
            {"VA","VA1002","CMT1002","","","Y"},  {"VC","VC1002","CMT1002","","","Y"},
            {"VE","VE1002","CMT1002","","","Y"},  {"VG","VG1002","CMT1002","","","Y"},
            {"VI","VI1002","CMT1002","","","Y"},  {"VN","VN1002","CMT1002","","","Y"},
            {"VU","VU1002","CMT1002","","","Y"},  {"WF","WF1002","CMT1002","","","Y"},
            {"WS","WS1002","CMT1002","","","Y"},  {"YE","YE1002","CMT1002","","","Y"},
            {"YT","YT1002","CMT1002","","","Y"},  {"ZA","ZA1002","CMT1002","","","Y"},
            {"ZM","ZM1002","CMT1002","","","Y"},  {"ZW","ZW1002","CMT1002","","","Y"},
            {"AC","AC1003","CMT1003","","","Y"},
            {"AD","AD1003","CMT1003","","","Y"},  {"AE","AE1003","CMT1003","","","Y"},
            {"AF","AF1003","CMT1003","","","Y"},  {"AG","AG1003","CMT1003","","","Y"},
            {"AI","AI1003","CMT1003","","","Y"},  {"AL","AL1003","CMT1003","","","Y"},
            {"AM","AM1003","CMT1003","","","Y"},  {"AO","AO1003","CMT1003","","","Y"},
            {"AQ","AQ1003","CMT1003","","","Y"},  {"AR","AR1003","CMT1003","","","Y"},
            {"AS","AS1003","CMT1003","","","Y"},  {"AT","AT1003","CMT1003","","","Y"},
            {"AU","AU1003","CMT1003","","","Y"},  {"AW","AW1003","CMT1003","","","Y"},
            {"AX","AX1003","CMT1003","","","Y"},  {"AZ","AZ1003","CMT1003","","","Y"},
            {"BA","BA1003","CMT1003","","","Y"},  {"BB","BB1003","CMT1003","","","Y"},
            {"BD","BD1003","CMT1003","","","Y"},  {"BE","BE1003","CMT1003","","","Y"},
            {"BF","BF1003","CMT1003","","","Y"},  {"BG","BG1003","CMT1003","","","Y"},
            {"BH","BH1003","CMT1003","","","Y"},  {"BI","BI1003","CMT1003","","","Y"},
            {"BJ","BJ1003","CMT1003","","","Y"},  {"BL","BL1003","CMT1003","","","Y"},
            {"BM","BM1003","CMT1003","","","Y"},  {"BN","BN1003","CMT1003","","","Y"},
            {"BO","BO1003","CMT1003","","","Y"},  {"BQ","BQ1003","CMT1003","","","Y"},
            {"BR","BR1003","CMT1003","","","Y"},  {"BS","BS1003","CMT1003","","","Y"},
            {"BT","BT1003","CMT1003","","","Y"},  {"BV","BV1003","CMT1003","","","Y"},
            {"BW","BW1003","CMT1003","","","Y"},  {"BY","BY1003","CMT1003","","","Y"},
            {"BZ","BZ1003","CMT1003","","","Y"},  {"CA","CA1003","CMT1003","","","Y"},
            {"CC","CC1003","CMT1003","","","Y"},  {"CD","CD1003","CMT1003","","","Y"},
            {"CF","CF1003","CMT1003","","","Y"},  {"CG","CG1003","CMT1003","","","Y"},
            {"CH","CH1003","CMT1003","","","Y"},  {"CI","CI1003","CMT1003","","","Y"},
            {"CK","CK1003","CMT1003","","","Y"},  {"CL","CL1003","CMT1003","","","Y"},
            {"CM","CM1003","CMT1003","","","Y"},  {"CN","CN1003","CMT1003","","","Y"},
            {"CO","CO1003","CMT1003","","","Y"},  {"CR","CR1003","CMT1003","","","Y"},
            {"CU","CU1003","CMT1003","","","Y"},  {"CV","CV1003","CMT1003","","","Y"},
            {"CW","CW1003","CMT1003","","","Y"},  {"CX","CX1003","CMT1003","","","Y"},
            {"CY","CY1003","CMT1003","","","Y"},  {"CZ","CZ1003","CMT1003","","","Y"},
            {"DE","DE1003","CMT1003","","","Y"},  {"DG","DG1003","CMT1003","","","Y"},
            {"DJ","DJ1003","CMT1003","","","Y"},  {"DK","DK1003","CMT1003","","","Y"},
            {"DM","DM1003","CMT1003","","","Y"},  {"DO","DO1003","CMT1003","","","Y"},
            {"DZ","DZ1003","CMT1003","","","Y"},  {"EC","EC1003","CMT1003","","","Y"},
            {"EE","EE1003","CMT1003","","","Y"},  {"EG","EG1003","CMT1003","","","Y"},
            {"EH","EH1003","CMT1003","","","N"},
            {"ER","ER1003","CMT1003","","","Y"},  {"ES","ES1003","CMT1003","","","Y"},
            {"ET","ET1003","CMT1003","","","Y"},  {"FI","FI1003","CMT1003","","","Y"},
            {"FJ","FJ1003","CMT1003","","","Y"},  {"FK","FK1003","CMT1003","","","Y"},
            {"FM","FM1003","CMT1003","","","Y"},  {"FO","FO1003","CMT1003","","","Y"},
            {"FR","FR1003","CMT1003","","","Y"},  {"GA","GA1003","CMT1003","","","Y"},
            {"GB","GB1003","CMT1003","","","Y"},  {"GD","GD1003","CMT1003","","","Y"},
            {"GE","GE1003","CMT1003","","","Y"},  {"GF","GF1003","CMT1003","","","Y"},
            {"GG","GG1003","CMT1003","","","Y"},  {"GH","GH1003","CMT1003","","","Y"},
            {"GI","GI1003","CMT1003","","","Y"},  {"GL","GL1003","CMT1003","","","Y"},
            {"GM","GM1003","CMT1003","","","Y"},  {"GN","GN1003","CMT1003","","","Y"},
            {"GP","GP1003","CMT1003","","","Y"},  {"GQ","GQ1003","CMT1003","","","Y"},
            {"GR","GR1003","CMT1003","","","Y"},  {"GT","GT1003","CMT1003","","","Y"},
            {"GU","GU1003","CMT1003","","","Y"},  {"GW","GW1003","CMT1003","","","Y"},
            {"GY","GY1003","CMT1003","","","Y"},  {"HK","HK1003","CMT1003","","","Y"},
            {"HN","HN1003","CMT1003","","","Y"},  {"HR","HR1003","CMT1003","","","Y"},
            {"HT","HT1003","CMT1003","","","Y"},  {"HU","HU1003","CMT1003","","","Y"},
            {"ID","ID1003","CMT1003","","","Y"},  {"IE","IE1003","CMT1003","","","Y"},
            {"IL","IL1003","CMT1003","","","Y"},  {"IM","IM1003","CMT1003","","","Y"},
            {"IN","IN1003","CMT1003","","","Y"},  {"IO","IO1003","CMT1003","","","Y"},
            {"IQ","IQ1003","CMT1003","","","Y"},  {"IR","IR1003","CMT1003","","","Y"},
            {"IS","IS1003","CMT1003","","","Y"},  {"IT","IT1003","CMT1003","","","Y"},
            {"JE","JE1003","CMT1003","","","Y"},  {"JM","JM1003","CMT1003","","","Y"},
            {"JO","JO1003","CMT1003","","","Y"},  {"JP","JP1003","CMT1003","","","Y"},
            {"KE","KE1003","CMT1003","","","Y"},  {"KG","KG1003","CMT1003","","","Y"},
            {"KH","KH1003","CMT1003","","","Y"},  {"KI","KI1003","CMT1003","","","Y"},
            {"KM","KM1003","CMT1003","","","Y"},  {"KN","KN1003","CMT1003","","","Y"},
            {"KP","KP1003","CMT1003","","","Y"},  {"KR","KR1003","CMT1003","","","Y"},
            {"KW","KW1003","CMT1003","","","Y"},  {"KY","KY1003","CMT1003","","","Y"},
            {"KZ","KZ1003","CMT1003","","","Y"},  {"LA","LA1003","CMT1003","","","Y"},
            {"LB","LB1003","CMT1003","","","Y"},  {"LC","LC1003","CMT1003","","","Y"},
            {"LI","LI1003","CMT1003","","","Y"},  {"LK","LK1003","CMT1003","","","Y"},
            {"LR","LR1003","CMT1003","","","Y"},  {"LS","LS1003","CMT1003","","","Y"},
            {"LT","LT1003","CMT1003","","","Y"},  {"LU","LU1003","CMT1003","","","Y"},
            {"LV","LV1003","CMT1003","","","Y"},  {"LY","LY1003","CMT1003","","","Y"},
            {"MA","MA1003","CMT1003","","","Y"},  {"MC","MC1003","CMT1003","","","Y"},
            {"MD","MD1003","CMT1003","","","Y"},  {"ME","ME1003","CMT1003","","","Y"},
            {"MF","MF1003","CMT1003","","","Y"},  {"MG","MG1003","CMT1003","","","Y"},
            {"MH","MH1003","CMT1003","","","Y"},  {"MK","MK1003","CMT1003","","","Y"},
            {"ML","ML1003","CMT1003","","","Y"},  {"MM","MM1003","CMT1003","","","Y"},
            {"MN","MN1003","CMT1003","","","Y"},  {"MO","MO1003","CMT1003","","","Y"},
            {"MP","MP1003","CMT1003","","","Y"},  {"MQ","MQ1003","CMT1003","","","Y"},
            {"MR","MR1003","CMT1003","","","Y"},  {"MS","MS1003","CMT1003","","","Y"},
            {"MT","MT1003","CMT1003","","","Y"},  {"MU","MU1003","CMT1003","","","Y"},
            {"MV","MV1003","CMT1003","","","Y"},  {"MW","MW1003","CMT1003","","","Y"},
            {"MX","MX1003","CMT1003","","","Y"},  {"MY","MY1003","CMT1003","","","Y"},
            {"MZ","MZ1003","CMT1003","","","Y"},  {"NA","NA1003","CMT1003","","","Y"},
            {"NC","NC1003","CMT1003","","","Y"},  {"NE","NE1003","CMT1003","","","Y"},
            {"NF","NF1003","CMT1003","","","Y"},  {"NG","NG1003","CMT1003","","","Y"},
            {"NI","NI1003","CMT1003","","","Y"},  {"NL","NL1003","CMT1003","","","Y"},
            {"NO","NO1003","CMT1003","","","Y"},  {"NP","NP1003","CMT1003","","","Y"},
            {"NR","NR1003","CMT1003","","","Y"},  {"NU","NU1003","CMT1003","","","Y"},
            {"NZ","NZ1003","CMT1003","","","Y"},  {"OM","OM1003","CMT1003","","","Y"},
            {"PA","PA1003","CMT1003","","","Y"},  {"PE","PE1003","CMT1003","","","Y"},
            {"PF","PF1003","CMT1003","","","Y"},  {"PG","PG1003","CMT1003","","","Y"},
            {"PH","PH1003","CMT1003","","","Y"},  {"PK","PK1003","CMT1003","","","Y"},
            {"PL","PL1003","CMT1003","","","Y"},  {"PM","PM1003","CMT1003","","","Y"},
            {"PR","PR1003","CMT1003","","","Y"},  {"PS","PS1003","CMT1003","","","Y"},
            {"PT","PT1003","CMT1003","","","Y"},  {"PW","PW1003","CMT1003","","","Y"},
            {"PY","PY1003","CMT1003","","","Y"},  {"QA","QA1003","CMT1003","","","Y"},
            {"RE","RE1003","CMT1003","","","Y"},  {"RO","RO1003","CMT1003","","","Y"},
            {"RS","RS1003","CMT1003","","","Y"},  {"RU","RU1003","CMT1003","","","Y"},
            {"RW","RW1003","CMT1003","","","Y"},  {"SA","SA1003","CMT1003","","","Y"},
            {"SB","SB1003","CMT1003","","","Y"},  {"SC","SC1003","CMT1003","","","Y"},
            {"SD","SD1003","CMT1003","","","Y"},  {"SE","SE1003","CMT1003","","","Y"},
            {"SG","SG1003","CMT1003","","","Y"},  {"SH","SH1003","CMT1003","","","Y"},
            {"SI","SI1003","CMT1003","","","Y"},  {"SK","SK1003","CMT1003","","","Y"},
            {"SL","SL1003","CMT1003","","","Y"},  {"SM","SM1003","CMT1003","","","Y"},
            {"SN","SN1003","CMT1003","","","Y"},  {"SO","SO1003","CMT1003","","","Y"},
            {"SR","SR1003","CMT1003","","","Y"},  {"SS","SS1003","CMT1003","","","Y"},
            {"ST","ST1003","CMT1003","","","Y"},  {"SV","SV1003","CMT1003","","","Y"},
            {"SX","SX1003","CMT1003","","","Y"},  {"SY","SY1003","CMT1003","","","Y"},
            {"SZ","SZ1003","CMT1003","","","Y"},  {"TA","TA1003","CMT1003","","","Y"},
            {"TC","TC1003","CMT1003","","","Y"},  {"TD","TD1003","CMT1003","","","Y"},
            {"TF","TF1003","CMT1003","","","Y"},  {"TG","TG1003","CMT1003","","","Y"},
            {"TH","TH1003","CMT1003","","","Y"},  {"TJ","TJ1003","CMT1003","","","Y"},
            {"TK","TK1003","CMT1003","","","Y"},  {"TL","TL1003","CMT1003","","","Y"},
            {"TM","TM1003","CMT1003","","","Y"},  {"TN","TN1003","CMT1003","","","Y"},
            {"TO","TO1003","CMT1003","","","Y"},
            {"TR","TR1003","CMT1003","","","Y"},  {"TT","TT1003","CMT1003","","","Y"},
            {"TV","TV1003","CMT1003","","","Y"},  {"TW","TW1003","CMT1003","","","Y"},
            {"TZ","TZ1003","CMT1003","","","Y"},  {"UA","UA1003","CMT1003","","","Y"},
            {"UG","UG1003","CMT1003","","","Y"},  {"US","US1003","CMT1003","","","Y"},
            {"UY","UY1003","CMT1003","","","Y"},  {"UZ","UZ1003","CMT1003","","","Y"},
            {"VA","VA1003","CMT1003","","","Y"},  {"VC","VC1003","CMT1003","","","Y"},
            {"VE","VE1003","CMT1003","","","Y"},  {"VG","VG1003","CMT1003","","","Y"},
            {"VI","VI1003","CMT1003","","","Y"},  {"VN","VN1003","CMT1003","","","Y"},
            {"VU","VU1003","CMT1003","","","Y"},  {"WF","WF1003","CMT1003","","","Y"},
            {"WS","WS1003","CMT1003","","","Y"},  {"YE","YE1003","CMT1003","","","Y"},
            {"YT","YT1003","CMT1003","","","Y"},  {"ZA","ZA1003","CMT1003","","","Y"},
            {"ZM","ZM1003","CMT1003","","","Y"},  {"ZW","ZW1003","CMT1003","","","Y"},
    };
}
