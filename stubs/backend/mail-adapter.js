// Stand-in mail sender for parse-server (password reset): each mail is written to a file.
const fs = require('fs');
const path = require('path');

class FileMailAdapter {
  constructor(options) {
    this.folder = options.folder;
  }

  sendMail({ to, subject, text }) {
    fs.mkdirSync(this.folder, { recursive: true });
    const file = path.join(this.folder, `${Date.now()}-${to}.txt`);
    fs.writeFileSync(file, `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
    return Promise.resolve();
  }
}

module.exports = FileMailAdapter;
